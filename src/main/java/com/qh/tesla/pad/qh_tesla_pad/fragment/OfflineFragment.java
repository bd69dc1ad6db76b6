/*
 * Shows the offline cache screen: a header for the download in progress, a list of albums that
 * have finished downloads, disk usage, and an edit mode for deleting albums. onRefresh, reached
 * from onResume, reads the DownloadManager task queue and the GreenDaoManager records. It then
 * rebuilds the CacheAdapter through setupAdapter and registers downloadListener, whose onProgress
 * and onFinish keep the header and the list current. A BroadcastReceiver, registered in onCreate
 * and unregistered in onDestroy, reacts to delete and cache broadcasts, including the
 * "action.Delete" that onRefresh sends itself. Child fragments are swapped into
 * R.id.cache_layout_container by switchFragment, and onCreateView must have run before onRefresh
 * because onRefresh uses the views, the FragmentManager and the fragments list it sets up.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.e_2;

import com.aliyun.player.bean.ErrorCode;
import com.c.a.a.x;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.CacheAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadListener;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.ImageViewHelper;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import qhtesla.th.greeandao.AlbumEntity;
import qhtesla.th.greeandao.CachedMedia;

public class OfflineFragment extends BaseFragment {

    private TextView cacheNameText;
    private TextView mediaNameText;
    private TextView mediaSizeText;
    private SeekBar mediaSeekBar;
    private TextView editButton;
    private TextView deleteButton;
    private TextView downloadedText;
    private TextView memoryText;
    private CheckBox allCheckBox;
    private ProgressBar memoryProgressBar;
    private RecyclerView recyclerView;
    private RelativeLayout downloadingLayout;

    /**
     * The child fragment that switchFragment last showed. It starts as a bare Fragment from
     * initFragments so the first hide call has a target, and it is compared by reference so that
     * switching to the fragment already shown is skipped.
     */
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;

    private SimpleDraweeView coverImage;
    private CacheAdapter adapter;
    /**
     * True while the checkboxes and delete button are shown. It is flipped by the edit button,
     * reset to false by onResume and resetEditMode, and passed to the adapter through setEditMode.
     */
    private boolean editMode;
    /**
     * Assigned in onRefresh, so the receiver's "cache_all" branch and onFinish depend on onRefresh
     * having run first. onDestroyView checks it for null before removing the listener.
     */
    private DownloadManager downloadManager;

    private RoundTransform roundTransform;
    /**
     *  广播接收器，接收删除广播，删除视频后，刷新列表，根据列表Item个数的变化，决定是否显示编辑菜单
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // After a single delete the list is rebuilt from the database, and the edit button is
            // hidden once no album remains. "action.Delete.All" does the same but first removes
            // whichever child fragment sits in the container.
            if(action.equals("action.Delete")){
                setupAdapter();
                if(adapter.getItemCount() == 0){
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                }
            } else if(action.equals("action.Delete.All")){
            	removeCacheFragment();
                setupAdapter();
                if(adapter.getItemCount() == 0){
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                }
            } else if(action.equals("action.cache.clear")){
            	// Clears only the in-progress header and leaves the album list and the cover image
            	// unchanged.
            	cacheNameText.setText("无正在缓存");
    		   	mediaNameText.setVisibility(View.INVISIBLE);
            	mediaSizeText.setVisibility(View.INVISIBLE);
            	mediaSeekBar.setVisibility(View.INVISIBLE);
            	mediaSeekBar.setProgress(0);
            } else if(action.equals("cache_all")){
                // The header follows the live queue length. For example, 3 queued tasks show
                // 正在缓存(3) with the bar visible, and the size text stays hidden in both branches.
                int cacheNum = downloadManager.getTaskQueue().size();
            	if (cacheNum == 0) {
            		mediaNameText.setVisibility(View.INVISIBLE);
            		mediaSizeText.setVisibility(View.INVISIBLE);
            		mediaSeekBar.setVisibility(View.INVISIBLE);
            		mediaSeekBar.setProgress(0);
            		cacheNameText.setText("无正在缓存");
            	} else {
            		mediaSeekBar.setVisibility(View.VISIBLE);
            		mediaNameText.setVisibility(View.VISIBLE);
            		mediaSizeText.setVisibility(View.INVISIBLE);
            		cacheNameText.setText("正在缓存(" + cacheNum + ")");
            	}
            }
        }
    };
    
    /**
     *  下载监听器，用来处理下载状态变化的事件通知
     */
    private DownloadListener downloadListener = new DownloadListener(){

    	@Override
		public void onStart(DownloadTask task) {
		}

		@Override
		public void onStop(DownloadTask task) {
		}

		@Override
    	public void onProgress(DownloadTask task, int progress){
    		// Each progress event renames the header to the reporting task's title and moves the
    		// bar. The bar was disabled in onViewReady, so it only displays progress and cannot be
    		// dragged.
    		mediaNameText.setText(task.getTitle());
    		mediaNameText.setVisibility(View.VISIBLE);
    		mediaSeekBar.setProgress(progress);
    	}
    	
    	@Override
    	public void onFinish(DownloadTask task){
    		// The task is marked as downloaded first so that the counts and the album list queried
    		// below already include it.
    		GreenDaoManager.getInstance().markMediaDownloaded(task);

    		List<CachedMedia> downloadedMedias = GreenDaoManager.getInstance().getDownloadedMedias();
			if(downloadedMedias.size() == 0){
    			downloadedText.setText("还未有缓存");
    		} else {
    			downloadedText.setText("已缓存("+downloadedMedias.size()+")");
    		}
    		if (downloadedMedias.size() > 0){
    		    editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
    		// Unlike setupAdapter, this pushes the fresh album list into the existing adapter
    		// instead of creating a new one.
    		List<AlbumEntity> albums = GreenDaoManager.getInstance().getAlbumsWithDownloads();
    		adapter.setCacheItems(albums);
    		final ConcurrentLinkedQueue<DownloadTask> taskQueue = downloadManager.getTaskQueue();
    		int size = downloadManager.getTaskQueue().size();
    		// With tasks still queued, the header shows the queue count and the cover of the task
    		// at the head of the queue, which peek leaves in place. An empty queue restores the
    		// placeholder icon.
    		if (size == 0) {
    			mediaNameText.setVisibility(View.INVISIBLE);
    			mediaSizeText.setVisibility(View.INVISIBLE);
    			mediaSeekBar.setProgress(0);
    			mediaSeekBar.setVisibility(View.INVISIBLE);
    			cacheNameText.setText("无正在缓存");
    			coverImage.setImageResource(R.drawable.icon_caching);
    		} else {
    			mediaSeekBar.setVisibility(View.VISIBLE);
    			cacheNameText.setText("正在缓存(" + size + ")");
        		Uri uri = Uri.parse(GreenDaoManager.getInstance().getMediaByVid(taskQueue.peek().getVid()).getPictureUrl());
    			coverImage.setImageURI(uri);
    			DraweeController controller = Fresco.newDraweeControllerBuilder()
        				.setUri(uri)
        				.setAutoPlayAnimations(true)
        				.build();
    			coverImage.setController(controller);
    			ImageViewHelper.adjust(coverImage);
    		}
    		// Sets the app-wide AppContext flag that the downloaded set has changed; onDeleteCache
    		// and resetEditMode set the same flag after deletions.
    		AppContext.getInstance().setDownloadsChanged(true);

    	}

		@Override
		public void onRemove(DownloadTask task) {
		}

		@Override
		public void onPause(DownloadTask task) {
		}

		@Override
		public void onResume(DownloadTask task) {
		}

		@Override
		public void onAdd(DownloadTask task) {
		}

		@Override
		public void onAddAll(List<DownloadTask> tasks) {
		}

		@Override
		public void onError(DownloadTask task, ErrorCode errorCode, String msg, String requestId){
		}
    	
    };

    private x statisticsCallback = new x() {
		@Override
		public void a(int statusCode, e_2[] headers, String responseBody, Throwable t) {
			// In the overload that also receives a Throwable, status 401 or 429 only reads the
			// stored "statistics" value, while any other status overwrites it with an empty JSON
			// array.
			if(statusCode == 401 || statusCode == 429){
				SharedPrefsUtil.getString2(getActivity(),"statistics","[]");
			}else {
				SharedPrefsUtil.putValue(getActivity(),"statistics","[]");
			}
		}

		@Override
		public void a(int statusCode, e_2[] headers, String responseBody) {
			// Drops the first ten stored entries and writes back the rest. With 25 entries,
			// subList(10, 25) leaves 15. With 1 to 9 entries the store becomes "[]", and with
			// exactly 10, subList(10, 10) is empty, so "[]" is written too. An empty list is left
			// as it is.
			String json = SharedPrefsUtil.getString2(getActivity(),"statistics","[]");
			List<Object> bodys= JsonUtil.parseList(json);
			if(bodys.size()!=0){
				if(bodys.size()<10){
					SharedPrefsUtil.putValue(getActivity(),"statistics","[]");
				}else{
					List<Object> temps= bodys.subList(10, bodys.size());
					json=JsonUtil.toJson(temps);
					SharedPrefsUtil.putValue(getActivity(),"statistics",json);
				}
			}
		}
	};

    @Override
    public void onResume() {
        super.onResume();
        // onRefresh runs first because it creates the adapter that exitEditMode is called on
        // below. The remaining lines force the screen out of edit mode every time it resumes.
        onRefresh();
        allCheckBox.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        downloadedText.setVisibility(View.VISIBLE);
        editButton.setText("编辑");
        adapter.exitEditMode();
        editMode = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the host activity, not on the view, and stays registered
        // until onDestroy, after the view has already been destroyed.
        IntentFilter intentFilter = new IntentFilter("action.Delete");
        intentFilter.addAction("action.Delete.All");
        intentFilter.addAction("action.cache.clear");
        intentFilter.addAction("cache_all");
        getActivity().registerReceiver(receiver, intentFilter);
        this.roundTransform = new RoundTransform(getContext(), 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_offline, container, false);
        // Views are bound before the FragmentManager and the child fragment list are set up.
        // onRefresh, reached later from onResume, needs all three.
        onViewReady(rootView);
        fragmentManager = getFragmentManager();
        fragments = new ArrayList<>();
        initFragments();
        return rootView;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);

        coverImage = (SimpleDraweeView) view.findViewById(R.id.cache_pic_imv);
        cacheNameText = (TextView) view.findViewById(R.id.cache_name_tv);
        mediaNameText = (TextView) view.findViewById(R.id.cache_media_name_tv);
        mediaSizeText = (TextView) view.findViewById(R.id.cache_media_size);
        mediaSeekBar = (SeekBar) view.findViewById(R.id.cache_media_pb);
        // Disabled so the bar only reflects download progress and ignores touches.
        mediaSeekBar.setEnabled(false);
        downloadedText = (TextView) view.findViewById(R.id.downloaded_media_tv);
        editButton = (TextView) view.findViewById(R.id.cache_right_txt);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editMode){// 当前为编辑模式，退出编辑模式
                    allCheckBox.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    downloadedText.setVisibility(View.VISIBLE);
                    editButton.setText("编辑");
                    adapter.exitEditMode();
                } else {// 当前非编辑模式，进入编辑模式
                    allCheckBox.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    downloadedText.setVisibility(View.GONE);
                    editButton.setText("取消");
                    adapter.refresh();
                }
                // Entering edit mode calls adapter.refresh and leaving calls exitEditMode. In both
                // cases the toggled flag is then handed to setEditMode, so the adapter always
                // receives the new state.
                editMode = !editMode;
                adapter.setEditMode(editMode);
            }
        });
        deleteButton = (TextView) view.findViewById(R.id.cache_delete);
        // The delete button and the downloading header both route to this fragment's onClick,
        // which dispatches on the view id.
        deleteButton.setOnClickListener(this);
        allCheckBox = (CheckBox) view.findViewById(R.id.cache_all);
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking selects every album in the adapter, and unchecking clears the whole
                // selection.
                if(isChecked){
                    adapter.selectAll();
                } else {
                    adapter.deselectAll();
                }
            }
        });

        downloadingLayout = (RelativeLayout) view.findViewById(R.id.downloading_rll);
        downloadingLayout.setOnClickListener(this);

        recyclerView = (RecyclerView)view.findViewById(R.id.cache_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        memoryText = (TextView) view.findViewById(R.id.cache_memory_tv);
        memoryProgressBar = (ProgressBar) view.findViewById(R.id.cache_memory_pb);

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        allCheckBox.setVisibility(View.GONE);
        downloadedText.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);

        // The receiver registered in onCreate also handles this broadcast, so setupAdapter runs
        // from there as well as at the end of this method.
        Intent intent = new Intent("action.Delete");
        getActivity().sendBroadcast(intent);

        // 从下载器获取正在下载的个数
        downloadManager = DownloadManager.getInstance(getActivity());
        ConcurrentLinkedQueue<DownloadTask> taskQueue = downloadManager.getTaskQueue();
        int cachingSize = 0;
        // The count defaults to 0 when getTaskQueue returns null. taskQueue is dereferenced only
        // in the branch where the count is positive.
        if (downloadManager.getTaskQueue()!=null){
            cachingSize = downloadManager.getTaskQueue().size();
        }
        if (cachingSize == 0) {
            cacheNameText.setText("无正在缓存");
        } else {
            cacheNameText.setText("正在缓存(" + cachingSize + ")");
        }
        // With something queued, the head task supplies the title, its stored progress and the
        // cover. The CachingFragment at fragments index 0 is switched into the container.
        if(cachingSize > 0){
            mediaNameText.setText(taskQueue.peek().getTitle());
            mediaNameText.setVisibility(View.VISIBLE);
            mediaSeekBar.setProgress(taskQueue.peek().getProgress());
            mediaSeekBar.setVisibility(View.VISIBLE);
            switchFragment(R.id.cache_layout_container, fragments.get(0), null);
            Uri uri = Uri.parse(GreenDaoManager.getInstance().getMediaByVid(taskQueue.peek().getVid()).getPictureUrl());
            coverImage.setImageURI(uri);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            coverImage.setController(controller);
            ImageViewHelper.adjust(coverImage);
        } else {
            coverImage.setImageResource(R.drawable.icon_caching);
            mediaNameText.setVisibility(View.INVISIBLE);
            mediaSizeText.setVisibility(View.INVISIBLE);
            mediaSeekBar.setProgress(0);
            mediaSeekBar.setVisibility(View.INVISIBLE);
        }
        // The listener is added on every refresh and removed only in onDestroyView.
        downloadManager.addListener(downloadListener);
        setupAdapter();

        memoryText.setText("已用空间:"+ FileUtils.getUsedSize()+"/可用空间:"+FileUtils.getAvailableSize());
        // The percentage is truncated to an int by getUsedPercent, so 42.9 becomes 42.
        memoryProgressBar.setProgress(FileUtils.getUsedPercent());

        ((CacheFragment)getParentFragment()).refreshMemoryInfo();
        
        // The parent fragment must be a CacheFragment, or the cast above throws
        // ClassCastException. The space check then shows a toast when FileUtils reports low space.
        if (FileUtils.isSpaceLow()) {
        	ToastUtil.show(getActivity(), "SD卡剩余空间小于300MB");
		}

    }

    /**
     * 初始化两个切换的fragment
     */
    private void initFragments(){
        // Index 0 is the CachingFragment that onRefresh shows when tasks are queued.
        // currentFragment starts as a plain Fragment that is not attached to any container.
        fragments.add(new CachingFragment());
        fragments.add(new DownLoadMediasFragment());
        currentFragment = new Fragment();
    }

    /**
     * 设置缓存列表的adapter
     */
    private void setupAdapter(){
        // Creates a fresh CacheAdapter on each call and replaces the field, so selection and edit
        // state held by the previous adapter are lost. The "已缓存" count is the number of downloaded
        // media, while the list itself holds albums.
        final List<CachedMedia> medias = GreenDaoManager.getInstance().getDownloadedMedias();
        final List<AlbumEntity> albums = GreenDaoManager.getInstance().getAlbumsWithDownloads();
        if(medias.size() == 0){
            downloadedText.setText("还未有缓存");
        } else {
            downloadedText.setText("已缓存("+medias.size()+")");
        }
        if (medias.size() == 0){
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        adapter = new CacheAdapter(getActivity(), albums, new CacheAdapter.OnCacheActionListener() {
            @Override
            public void onCacheClick(AlbumEntity cacheItem) {
                // Each click builds a new DownLoadMediasFragment with the album title and id as
                // arguments. It is tagged with the album id, which is the tag onDeleteCache later
                // looks up to remove it.
                adapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putString("title",cacheItem.getName());
                bundle.putInt("albumId", cacheItem.getAid());
                DownLoadMediasFragment fragment = new DownLoadMediasFragment();
                fragment.setArguments(bundle);
                switchFragment(R.id.cache_layout_container, fragment, String.valueOf(cacheItem.getAid()));
            }

            @Override
            public void onDeleteCache(int albumId) {
                //根据专辑Id删除对应的缓存
                List<CachedMedia> albumMedias = GreenDaoManager.getInstance().getDownloadedMediasByAlbum(albumId);
                // For each downloaded media in the album, the local file is deleted and the
                // database record is reset by medPubId. Any download task with the same vid is
                // also removed from the manager.
                for(CachedMedia cachedMedia:albumMedias){
                    File localPath = new File(cachedMedia.getDownloadPath());
                    FileUtils.deleteFile(localPath);

                    GreenDaoManager.getInstance().resetDownloadState(cachedMedia.getMedPubId().intValue());
                    DownloadManager manager = DownloadManager.getInstance(mContext);
                    List<DownloadTask> tasks = manager.getTasks();
                    for(DownloadTask task : tasks){
                        String vid = cachedMedia.getVid();
                        String id = task.getVid();
                        if(vid.equals(id)) {
                            manager.removeTask(task);
                        }
                    }
                }

                // The album list and counts are read again after the loop so they reflect the
                // removals.
                final List<AlbumEntity> albums = GreenDaoManager.getInstance().getAlbumsWithDownloads();
                adapter.setCacheItems(albums);

                List<CachedMedia> downloadedMedias = GreenDaoManager.getInstance().getDownloadedMedias();
                if(downloadedMedias.size() == 0){
                    downloadedText.setText("还未有缓存");
                } else {
                    downloadedText.setText("已缓存("+downloadedMedias.size()+")");
                }

                if(downloadedMedias.size() == 0){
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                }
                AppContext.getInstance().setDownloadsChanged(true);
                // The detail fragment tagged with this album id, if onCacheClick added one, is
                // removed so it no longer shows deleted media.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(albumId));
                if(fragment != null){
                    transaction.remove(fragment);
                    transaction.commit();
                }
                ((CacheFragment)getParentFragment()).refreshMemoryInfo();
                // Memory text is refreshed here because deleting files changes the used and
                // available space.
                memoryText.setText("已用空间:"+ FileUtils.getUsedSize()+"/可用空间:"+FileUtils.getAvailableSize());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the downloading header adds a new CachingFragment instead of reusing the one at
        // fragments index 0.
        switch (v.getId()){
            case R.id.cache_delete:
                confirmDelete();
                break;
            case R.id.downloading_rll:
                switchFragment(R.id.cache_layout_container,new CachingFragment(),null);

                break;
        }
    }

    /**
     * 确认要删除的视频
     */
    private void confirmDelete() {
        final Context mContext = getContext();
        // The dialog appears only when at least one album is selected. The negative button has no
        // listener and just closes the dialog, while the positive one deletes through
        // resetEditMode.
        if(adapter.getSelectedCount() > 0){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext)
                    .setMessage("已选中"+adapter.getSelectedCount()+"个文件，确定删除？")
                    .setNegativeButton("取消",null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetEditMode();
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } else {
            Toast.makeText(mContext, "请选择要删除的合集", Toast.LENGTH_SHORT).show();
        }
    }

    private void resetEditMode(){
        // Deletes the selected albums through the adapter, then returns the UI to normal mode.
        // Here the count text uses the adapter's item count, the number of albums, whereas
        // setupAdapter counts media.
        adapter.deleteSelected();
        editButton.setText("编辑");
        allCheckBox.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        adapter.exitEditMode();
        editMode = false;
        downloadedText.setVisibility(View.VISIBLE);
        if(adapter.getItemCount() == 0){
            downloadedText.setText("还未有缓存");
        } else {
            downloadedText.setText("已缓存("+adapter.getItemCount()+")");
        }
        if(adapter.getItemCount() == 0){
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        // The album list is read again from the database after the adapter's own deletion, so the
        // list matches the stored state.
        final List<AlbumEntity> albums = GreenDaoManager.getInstance().getAlbumsWithDownloads();
        adapter.setCacheItems(albums);

        AppContext.getInstance().setDownloadsChanged(true);
    }

    /**
     * 切换Fragment，外部调用传入新的fragment及其tag值
     */
    public void switchFragment(int containerId, Fragment fragment, String tag){
        // A fragment is added with its tag only the first time it is shown. After that it is shown
        // again, and the previous fragment is hidden in both branches rather than removed, so it
        // stays in the FragmentManager.
        if(currentFragment != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!fragment.isAdded()) {
                transaction.hide(currentFragment)
                        .add(containerId, fragment, tag);
            } else {
                transaction.hide(currentFragment).show(fragment);
            }
            currentFragment = fragment;
            transaction.commit();
        }
    }

    /**
     * 当全部删除后，同时将显示的Fragment给移除掉
     */
    public void removeCacheFragment(){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removes whatever fragment currently occupies the container, looked up by container id
        // rather than by tag.
        Fragment fragment = fragmentManager.findFragmentById(R.id.cache_layout_container);
        if(fragment != null){
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with addListener in onRefresh. The null check covers a view destroyed before
        // onRefresh ever ran.
        if (downloadManager != null && downloadListener != null){
            downloadManager.removeListener(downloadListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, on the same activity.
        getActivity().unregisterReceiver(receiver);
    }

}
