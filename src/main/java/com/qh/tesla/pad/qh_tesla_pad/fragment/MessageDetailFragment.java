/*
 * Shows the messages of one MessagePublish, passed in the arguments under message_publish, as a
 * vertical list in the reverse of the order getMessageList returns.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.MessageDetailAdapter;
import com.qh.tesla.pad.qh_tesla_pad.bean.Message;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessagePublish;

import java.util.Collections;
import java.util.List;

public class MessageDetailFragment extends BaseFragment {
    private RecyclerView detailList;
    private MessagePublish publish;
    private List<Message> messages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_message_detail, container, false);
        onViewReady(v);
        onRefresh();
        return v;
    }

   @Override
   public void onViewReady(View view){
       detailList = view.findViewById(R.id.message_detail_recyclerView);
       LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
       detailList.setLayoutManager(layoutManager);
   }

   @Override
   public void onRefresh(){
       // Arguments must be set before the view is created; without a message_publish entry,
       // publish is null, no adapter is set and the list stays empty.
       Bundle extra = getArguments();
       publish = (MessagePublish) extra.getSerializable("message_publish");
       if (publish != null){
           messages = publish.getMessageList();
           // Collections.reverse reorders the list object that getMessageList returns, in place,
           // before the adapter receives it.
           Collections.reverse(messages);
           detailList.setAdapter(new MessageDetailAdapter(getActivity(), messages));
       }

   }
}
