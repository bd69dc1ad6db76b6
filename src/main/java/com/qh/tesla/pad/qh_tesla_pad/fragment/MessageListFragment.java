package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import b.a.a.a.e_2;

import com.alibaba.fastjson.JSONObject;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.MessageAdapter;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageApi;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageCallback;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list pane of the message centre. It loads the user's messages and hands a tapped one, with
 * its page url (the list's base url plus the message id), to the host's OnMessageSelectedListener.
 * The message in the "bean" argument, or one given later to updateMessage, is selected once the
 * list has loaded.
 */
public class MessageListFragment extends BaseFragment {
    private ListView listView;
    private MessageAdapter adapter;
    private List<MessageBean> messages = new ArrayList<>();
    private String baseUrl;
    private MessageBean pendingMessage;
    private OnMessageSelectedListener listener;

    public interface OnMessageSelectedListener {
        void onMessageSelected(MessageBean message, String clickUrl);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnMessageSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        if (getArguments() != null) {
            pendingMessage = getArguments().getParcelable("bean");
        }
        onViewReady(view);
        onRefresh();
        return view;
    }

    @Override
    public void onViewReady(View view) {
        listView = (ListView) view.findViewById(R.id.message_list);
        adapter = new MessageAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(messages.get(position));
            }
        });
    }

    @Override
    public void onRefresh() {
        MessageApi.getMessageList(0, 20, listCallback);
    }

    @Override
    protected void onRetry(int code) {
        onRefresh();
    }

    /**
     * Selects the message now if the list has loaded, otherwise once it has.
     */
    public void updateMessage(MessageBean message) {
        pendingMessage = message;
        if (baseUrl != null) {
            selectPending();
        }
    }

    private void selectPending() {
        if (pendingMessage != null) {
            MessageBean message = pendingMessage;
            pendingMessage = null;
            // The list's own copy is selected when it holds this message, so its read mark shows.
            for (MessageBean item : messages) {
                if (item.getMessageId().equals(message.getMessageId())) {
                    message = item;
                }
            }
            select(message);
        }
    }

    private void select(MessageBean message) {
        listener.onMessageSelected(message, baseUrl + message.getMessageId());
        adapter.notifyDataSetChanged();
    }

    private MessageCallback listCallback = new MessageCallback() {
        @Override
        public void onSuccess(int statusCode, e_2[] headers, String responseString) {
            JSONObject json = JSONObject.parseObject(responseString);
            baseUrl = json.getString("url");
            messages.clear();
            messages.addAll(JSONObject.parseArray(json.getString("list"), MessageBean.class));
            adapter.notifyDataSetChanged();
            selectPending();
        }

        @Override
        public void onFailure(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 1);
        }
    };
}
