package com.renlenix.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetCloudInfo_R;
import com.renlenix.api.events.mycloud.AudioCloudItemDataSt;
import com.renlenix.api.events.mycloud.AudioCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.CApiRemoveItemFromCloud_R;
import com.renlenix.api.events.mycloud.CApiRevokeFile_R;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.api.events.mycloud.CloudItemsParser;
import com.renlenix.api.events.mycloud.FileCloudItemDataSt;
import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.ImageCloudItemDataSt;
import com.renlenix.api.events.mycloud.ImageCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.VideoCloudItemDataSt;
import com.renlenix.api.events.mycloud.VideoCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.YoutubeLinkCloudItemDataSt;
import com.renlenix.api.events.mycloud.YoutubeLinkCloudItemMetadata;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.asynctasks.CopyFileAsyncTask;
import com.renlenix.asynctasks.DownloadFileTask;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.base.RenlenixToast;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.AttachmentSt;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.OpenChatDialogFragment;
import com.renlenix.interfaces.IActionBarProgressListener;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.spotbroslib.CloudActivity;
import com.renlenix.spotbroslib.ImageViewerPagerActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.anim.DefaultAnimationListener;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ChatUtils;
import com.renlenix.utils.Connectivity;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.Utils;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.thumbnails.IRecyclableViewItem;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.CloudItemView;
import com.renlenix.views.CloudListItemView;
import com.renlenix.views.CloudMenuItemView;
import com.renlenix.views.CloudOptionsMenuItem;
import com.renlenix.views.recycling.RecyclingCloudItemView;
import com.renlenix.views.recycling.RecyclingCloudListItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CloudFragment extends RenlenixFragment implements
		CApiEventResponseObserver, AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String TAG_REMOVE_CONFIRM_DIALOG = "removeConfirmDialog";

	/**
	 * Mode values stored under the "Mode" argument and read by setOptions; MODE_INVALID is what
	 * the constructor starts with and what setOptions falls back to for any value it does not
	 * recognise.
	 */
	public static final int MODE_INVALID = -1;

	/**
	 * Browsing the local user's own cloud: taps preview items, and edit mode starts off.
	 */
	public static final int MODE_MY_CLOUD_MAIN = 0;

	/**
	 * Picker over the own cloud: every tap toggles selection, edit mode starts on, the options bar
	 * is never shown, and sendSelectedItems only acts in this mode.
	 */
	public static final int MODE_MY_CLOUD_SELECT_TO_SHARE = 1;

	/**
	 * Cloud of the storage code passed in the "Sbcode" argument; taps always preview and never
	 * select.
	 */
	public static final int MODE_SPOT_CLOUD = 2;

	/**
	 * Log tag used each time m_reqStatus changes, so the request state machine can be followed in
	 * the log.
	 */
	private static final String TAG_STATE_CHANGED = "cloud-state-changed";

	/**
	 * The one adapter bound to both the grid and the list; it is created in onCreateViewInternal,
	 * so it exists only once the view has been built.
	 */
	private CloudAdapter m_adapter;

	/**
	 * List container, shown for audios (2) and videos (3).
	 */
	private PullToRefreshListView m_listView;

	/**
	 * Grid container, shown for all (0), images (1) and files (10); setCurrentListView keeps only
	 * one of the two visible.
	 */
	private PullToRefreshGridView m_gridView;

	private View m_view_options_menu;

	/**
	 * Buttons of the edit-mode options bar; updateOptionsMenu enables share and delete only while
	 * something is selected, and upload only while nothing is.
	 */
	private CloudOptionsMenuItem m_btn_share, m_btn_del, m_btn_upload;

	/**
	 * Selection kept as a set of md5s, not positions, so a selected item stays selected when the
	 * list is reloaded or reordered; cleared when the category changes or edit mode ends.
	 */
	private SelectedItems m_selectedItems = new SelectedItems();

	/**
	 * Category filter entries; each click handler passes its type code to onMenuItemSelected
	 * (images 1, video 3, audio 2, file 10, all 0).
	 */
	private CloudMenuItemView m_imagesMenuItem;

	private CloudMenuItemView m_videoMenuItem;

	private CloudMenuItemView m_audioMenuItem;

	private CloudMenuItemView m_fileMenuItem;

	private CloudMenuItemView m_allMenuItem;

	/**
	 * Container of the filter entries, shown and hidden by m_showFilterAnim and m_hideFilterAnim.
	 */
	private View m_cloudMenuLayout;

	/**
	 * Whether the filter menu was visible; recomputed by onSaveInstanceState and
	 * setVisibleCloudMenu and applied when the view is created, so a retained instance reopens
	 * with the menu as it was.
	 */
	private boolean m_bFlagMenu;

	private TextView m_info_empty_text;

	/**
	 * Section holding the empty-cloud notice; setVisibleEmptyCloudMessage toggles it, and only the
	 * all category ever shows it.
	 */
	private View m_view_info_empty_section;

	/**
	 * Scroll position per type code, saved before leaving a category and restored after its
	 * reload; onCreate seeds images, audios, videos and files, while all starts at 0:0.
	 */
	ScrollPosition m_scrollPositionImages = new ScrollPosition();

	ScrollPosition m_scrollPositionAudios = new ScrollPosition();

	ScrollPosition m_scrollPositionVideos = new ScrollPosition();

	ScrollPosition m_scrollPositionFiles = new ScrollPosition();

	ScrollPosition m_scrollPositionAll = new ScrollPosition();

	/**
	 * List the adapter shows. Because the adapter is always handed the same list object stored in
	 * the per-type field, adding or removing through the adapter changes that type's cache too;
	 * the remove handlers rely on this when they check m_itemsAll for emptiness.
	 */
	private ArrayList<CloudItemDataSt> m_items;

	/**
	 * Cached items per type code; getItems and setItems map a code to one of these fields. A
	 * reload replaces the list, an appended page replaces it with a grown copy.
	 */
	private ArrayList<CloudItemDataSt> m_itemsImages;

	private ArrayList<CloudItemDataSt> m_itemsAudios;

	private ArrayList<CloudItemDataSt> m_itemsVideos;

	private ArrayList<CloudItemDataSt> m_itemsFiles;

	private ArrayList<CloudItemDataSt> m_itemsAll;

	/**
	 * Type code currently shown; it chooses grid or list, selects the cache and cursors to use,
	 * and is written into the saved instance state.
	 */
	private int m_itemsTypeCurrentSelection;

	/**
	 * True while taps select items instead of previewing them; onCreate chooses the starting value
	 * from the mode.
	 */
	boolean m_editMode = false;

	/**
	 * Optional callbacks into the host activity, assigned in onAttach only when the activity
	 * implements the matching interface; each stays null otherwise.
	 */
	private IOnCloudItemLongClickListener m_onItemLongClickListener;

	private IOnMultipleShareOptionClickListener m_onMultipleShareOptionClickListener;

	private ICloudFragmentListener m_listener;

	private IOnCloudUploadClickListener m_onCloudUploadClickListener;

	private IOnCloudCategoryClickListener m_onCloudCategoryClickListener;

	private IOnCloudItemSelectedListener m_onCloudItemSelectedListener;

	private IOnCloudEditModeListener m_onCloudEditModeListener;

	private IActionBarProgressListener m_onActionBarProgressBarListener;

	/**
	 * Request states: Idle lets a new request go out, Refresh means the first page is being
	 * fetched again, LoadMore means older items after the oldest shown one are being fetched.
	 */
	private enum CloudRequestStatus {
		CLOUD_REQUEST_STATUS_IDLE,
		CLOUD_REQUEST_STATUS_LOAD_MORE,
		CLOUD_REQUEST_STATUS_REFRESH
	}

	/**
	 * Set to Refresh or LoadMore when a request is sent and back to Idle by the onPostExecute of
	 * the JSON tasks or by ProcessErrorNotification; requests are only started from Idle.
	 */
	private CloudRequestStatus m_reqStatus;

	/**
	 * Per type, the cursor of the last load-more whose response arrived, or -1 after a refresh or
	 * a new request. requestMoreCloudItems compares it with the oldest cached item to stop asking
	 * once a page added nothing.
	 */
	long m_lastSuccessfullLoadMoreAllTimeStamp;

	long m_lastSuccessfullLoadMoreImagesTimeStamp;

	long m_lastSuccessfullLoadMoreAudiosTimeStamp;

	long m_lastSuccessfullLoadMoreVideosTimeStamp;

	long m_lastSuccessfullLoadMoreFilesTimeStamp;

	/**
	 * Per type, the cursor of the load-more in flight (oldest item timestamp minus one), or -1
	 * when none; copied into the matching last-successful field when the response arrives.
	 */
	long m_currentLoadMoreAllTimeStamp;

	long m_currentLoadMoreImagesTimeStamp;

	long m_currentLoadMoreAudiosTimeStamp;

	long m_currentLoadMoreVideosTimeStamp;

	long m_currentLoadMoreFilesTimeStamp;

	private Animation m_showFilterAnim, m_hideFilterAnim;

	/**
	 * Mode from the arguments; decides the storage code, the starting edit state, what a tap does
	 * and which empty message is shown.
	 */
	private int m_mode;

	private ICloudDownloadCallback m_downloadCallback;

	/**
	 * Last progress value forwarded to the download callback; set to 0 when a download starts and
	 * again when it ends.
	 */
	private int m_downloadProgress;

	/**
	 * Download in flight, or null; isDownloading and the download getters read it, and the task
	 * clears it itself in postExecuteCallback.
	 */
	private DownloadItemTask m_downloadTask;

	public CloudFragment() {
		// Retaining the instance keeps the caches, cursors, request state and any running download
		// across activity recreation.
		setRetainInstance(true);

		// Defaults kept when no arguments are given; setOptions replaces them in onCreate.
		m_sbCode = "";
		m_mode = MODE_INVALID;
		// With at most one thread and an unbounded queue, downloads started with executeOnExecutor
		// run strictly one after another in submission order; with no core threads the single
		// worker ends after an hour without work and a new one is started for the next task.
		m_taskExecutor = new ThreadPoolExecutor(
				/* corePoolSize */0, // Non need for concurrency
				/* maximumPoolSize */1, // Only 1 thread
				/* keepAliveTime */3600L, // One hour
				/* units */TimeUnit.SECONDS, // keepAliveTime Units
				/* blockingQueue */new LinkedBlockingQueue<Runnable>()); // Unbounded queue
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each interface is checked on its own, so an activity may implement any subset; a field
		// for an interface the activity lacks keeps its earlier value.
		if (activity instanceof IOnCloudItemLongClickListener) {
			m_onItemLongClickListener = (IOnCloudItemLongClickListener) activity;
		}
		if (activity instanceof IOnMultipleShareOptionClickListener) {
			m_onMultipleShareOptionClickListener = (IOnMultipleShareOptionClickListener) activity;
		}
		if (activity instanceof ICloudFragmentListener) {
			m_listener = (ICloudFragmentListener) activity;
		}
		if (activity instanceof IOnCloudUploadClickListener) {
			m_onCloudUploadClickListener = (IOnCloudUploadClickListener) activity;
		}
		if (activity instanceof IOnCloudCategoryClickListener) {
			m_onCloudCategoryClickListener = (IOnCloudCategoryClickListener) activity;
		}
		if (activity instanceof IOnCloudEditModeListener) {
			m_onCloudEditModeListener = (IOnCloudEditModeListener) activity;
		}
		if (activity instanceof IOnCloudItemSelectedListener) {
			m_onCloudItemSelectedListener = (IOnCloudItemSelectedListener) activity;
		}
		if (activity instanceof IActionBarProgressListener) {
			m_onActionBarProgressBarListener = (IActionBarProgressListener) activity;
		}
		if (activity instanceof ICloudDownloadCallback) {
			m_downloadCallback = (ICloudDownloadCallback) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are read first because m_mode and m_sbCode drive the edit-mode default below
		// and every database and server request made later.
		setOptions(m_arguments);

		// Only the shown category comes back from a saved state; all caches, cursors and the
		// request state start fresh below.
		if (savedInstanceState != null) {
			m_itemsTypeCurrentSelection = savedInstanceState.getInt(
					"itemsCurrentSelection", 0);
		} else {
			m_itemsTypeCurrentSelection = 0;
		}

		// Empty caches make the first ReloadItemsTask for each type read the database and possibly
		// ask the server.
		m_itemsImages = new ArrayList<CloudItemDataSt>();
		m_itemsAudios = new ArrayList<CloudItemDataSt>();
		m_itemsVideos = new ArrayList<CloudItemDataSt>();
		m_itemsFiles = new ArrayList<CloudItemDataSt>();
		m_itemsAll = new ArrayList<CloudItemDataSt>();
		Log.i(TAG_STATE_CHANGED, "onCreate: status: Idle");
		m_reqStatus = CloudRequestStatus.CLOUD_REQUEST_STATUS_IDLE;

		// -1 marks a cursor as unset for that type, both for the last finished load-more and for
		// the one in flight.
		m_lastSuccessfullLoadMoreAllTimeStamp = -1;
		m_lastSuccessfullLoadMoreImagesTimeStamp = -1;
		m_lastSuccessfullLoadMoreAudiosTimeStamp = -1;
		m_lastSuccessfullLoadMoreVideosTimeStamp = -1;
		m_lastSuccessfullLoadMoreFilesTimeStamp = -1;

		m_currentLoadMoreAllTimeStamp = -1;
		m_currentLoadMoreImagesTimeStamp = -1;
		m_currentLoadMoreAudiosTimeStamp = -1;
		m_currentLoadMoreVideosTimeStamp = -1;
		m_currentLoadMoreFilesTimeStamp = -1;

		// Default positions used the first time each category is opened; all keeps the 0:0 of a
		// new ScrollPosition.
		m_scrollPositionImages.itemIndex = 0;
		m_scrollPositionImages.itemOffset = 8;
		m_scrollPositionAudios.itemIndex = 0;
		m_scrollPositionAudios.itemOffset = 2;
		m_scrollPositionVideos.itemIndex = 0;
		m_scrollPositionVideos.itemOffset = 2;
		m_scrollPositionFiles.itemIndex = 0;
		m_scrollPositionFiles.itemOffset = 8;

		// The two browsing modes start outside edit mode; the share picker and any unrecognised
		// mode start with selection on.
		switch (m_mode) {
		case MODE_MY_CLOUD_MAIN:
		case MODE_SPOT_CLOUD:
			m_editMode = false;
			break;
		case MODE_MY_CLOUD_SELECT_TO_SHARE:
		default:
			m_editMode = true;
			break;
		}

		// Kept so size checks can refresh and read the network state before each preview or
		// download.
		m_connectivity = new Connectivity(RenlenixApplication.getAppContext());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebinds the visible cells when the fragment comes back; the null check covers a resume
		// before any view was created.
		if (m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected View onCreateViewInternal(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// A new adapter per created view; its constructor swaps m_items for an empty list and
		// clears the selection, and the reload started below fills it again.
		m_adapter = new CloudAdapter();

		View rootView = inflater.inflate(R.layout.cloud_fragment, null, false);

		m_cloudMenuLayout = rootView.findViewById(R.id.sb_cloud_menu);

		m_imagesMenuItem = (CloudMenuItemView) rootView
				.findViewById(R.id.sb_cloud_menu_image);

		m_videoMenuItem = (CloudMenuItemView) rootView
				.findViewById(R.id.sb_cloud_menu_video);

		m_audioMenuItem = (CloudMenuItemView) rootView
				.findViewById(R.id.sb_cloud_menu_audio);

		m_fileMenuItem = (CloudMenuItemView) rootView
				.findViewById(R.id.sb_cloud_menu_file);

		m_allMenuItem = (CloudMenuItemView) rootView
				.findViewById(R.id.sb_cloud_menu_allfiles);

		m_btn_share = (CloudOptionsMenuItem) rootView
				.findViewById(R.id.btn_cloud_options_menu_share);
		m_btn_del = (CloudOptionsMenuItem) rootView
				.findViewById(R.id.btn_cloud_options_menu_del);
		m_btn_upload = (CloudOptionsMenuItem) rootView
				.findViewById(R.id.btn_cloud_options_menu_upload);

		m_view_options_menu = rootView
				.findViewById(R.id.sb_cloud_options_menu);

		m_gridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.grid_view);
		m_listView = (PullToRefreshListView) rootView
				.findViewById(R.id.list_view);

		m_view_info_empty_section = rootView
				.findViewById(R.id.sb_cloud_empty_info_background);
		// Hidden until a load of the all category finds nothing.
		m_view_info_empty_section.setVisibility(View.GONE);

		m_info_empty_text = (TextView) rootView
				.findViewById(R.id.sb_cloud_info);

		// The empty message text depends on the mode; the own-cloud modes format it with two
		// resource strings, the spot cloud with one, and an invalid mode leaves the layout's text.
		switch (m_mode) {
		case MODE_MY_CLOUD_MAIN:
		case MODE_MY_CLOUD_SELECT_TO_SHARE:
			m_info_empty_text.setText(RenlenixApplication.getAppContext()
					.getResources()
					.getString(R.string.cloud_empty_section_message,
							RenlenixApplication.getAppContext().getResources()
									.getString(R.string.site_url),
							RenlenixApplication.getAppContext().getResources()
									.getString(R.string.group_chat_name_plural)));
			break;
		case MODE_SPOT_CLOUD:
			m_info_empty_text.setText(RenlenixApplication.getAppContext()
					.getResources()
					.getString(
							R.string.cloud_empty_spot_message,
							RenlenixApplication.getAppContext().getResources()
									.getString(R.string.group_chat_name)));
			break;
		default:
			break;
		}

		// Restores the filter menu visibility remembered from before the view was destroyed.
		m_cloudMenuLayout.setVisibility(m_bFlagMenu ? View.VISIBLE
				: View.INVISIBLE);

		// Starts hidden; setEditMode below shows it when the fragment starts in edit mode outside
		// the share picker.
		m_view_options_menu.setVisibility(View.GONE);
		m_imagesMenuItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onMenuItemSelected(1);
			}
		});

		m_videoMenuItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onMenuItemSelected(3);
			}
		});

		m_audioMenuItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onMenuItemSelected(2);
			}
		});

		m_fileMenuItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onMenuItemSelected(10);
			}
		});

		m_allMenuItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onMenuItemSelected(0);
			}
		});

		// The selected items are built before setEditMode(false) runs, because leaving edit mode
		// clears the selection.
		m_btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_onMultipleShareOptionClickListener != null) {
					m_onMultipleShareOptionClickListener
							.onMultipleShareOptionClick(m_adapter
									.getSelectedItems());
				}
				setEditMode(false);
			}
		});
		// Passes the selected md5s with the options-menu source; in enterprise mode that source
		// makes the revoke option refuse and ask for one item at a time.
		m_btn_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleRemoveOptionClick(m_selectedItems.getMd5Array(),
						RemoveOptionSource.CLOUD_FRAGMENT_MENU);
			}
		});
		// Upload is delegated to the activity; the return value of onUploadClick is not used here.
		m_btn_upload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_onCloudUploadClickListener != null) {
					m_onCloudUploadClickListener.onUploadClick();
				}
			}
		});

		// Pull-to-refresh on either container runs GetDataTask for the category shown at that
		// moment; the task itself decides whether a request may go out.
		m_gridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						new GetDataTask(m_itemsTypeCurrentSelection).execute();
					}
				});

		m_gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (getActivity() != null
						&& (MainActivity.class.isInstance(getActivity()) || CloudActivity.class
								.isInstance(getActivity()))) {
					ImageFetcher imf = null;
					if (MainActivity.class.isInstance(getActivity())) {
						imf = ((MainActivity) getActivity()).getImageFetcher();
					} else if (CloudActivity.class.isInstance(getActivity())) {
						imf = ((CloudActivity) getActivity()).getImageFetcher();
					}
				
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						if (imf != null) {
	                        imf.setPauseWork(true);
	                    }
					} else {
						if (imf != null) {
	                        imf.setPauseWork(false);
	                    }
					}
				}
			}
		});

		m_listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListViewReportingSizeChange>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListViewReportingSizeChange> refreshView) {
						new GetDataTask(m_itemsTypeCurrentSelection).execute();
					}
				});
		m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (getActivity() != null
						&& (MainActivity.class.isInstance(getActivity()) || CloudActivity.class
								.isInstance(getActivity()))) {
					ImageFetcher imf = null;
					if (MainActivity.class.isInstance(getActivity())) {
						imf = ((MainActivity) getActivity()).getImageFetcher();
					} else if (CloudActivity.class.isInstance(getActivity())) {
						imf = ((CloudActivity) getActivity()).getImageFetcher();
					}
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						if (imf != null) {
	                        imf.setPauseWork(true);
	                    }
					} else {
						if (imf != null) {
	                        imf.setPauseWork(false);
	                    }
					}
				}
			}
		});
		// m_scrollListener replaces the earlier scroll listeners on both containers;
		// ReloadItemsTask detaches and reattaches it around each reload so restoring a position
		// does not trigger a load-more.
		m_gridView.setOnItemClickListener(this);
		m_gridView.setAdapter(m_adapter);
		m_gridView.setOnScrollListener(m_scrollListener);

		m_listView.setOnItemClickListener(this);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnScrollListener(m_scrollListener);

		// A fresh ScrollPosition (0:0) is passed, so the first display of the saved category
		// starts at the top rather than at its stored position.
		asyncReloadItems(m_itemsTypeCurrentSelection, new ScrollPosition());

		// Applies the mode's starting edit state to the options bar and reports it to the
		// edit-mode listener.
		setEditMode(m_editMode);

		// Sets the button states for the current (still empty) selection.
		updateOptionsMenu();

		setCurrentListView();

		// Creo las animaciones
		m_showFilterAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.appear_from_top__fadein);
		// Animación al iniciar -> VISIBLE
		m_showFilterAnim
				.setAnimationListener(new DefaultAnimationListener() {
					public void onAnimationStart(Animation arg0) {
						// Made visible when the animation starts so the slide-in can be seen.
						m_cloudMenuLayout.setVisibility(View.VISIBLE);
					}
				});

		m_hideFilterAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.disappear_to_top__fadeout);
		// Animación al terminar -> INVISIBLE
		m_hideFilterAnim
				.setAnimationListener(new DefaultAnimationListener() {
					public void onAnimationEnd(Animation arg0) {
						// Made INVISIBLE, not GONE, when the slide-out ends, so the menu keeps its
						// space in the layout.
						m_cloudMenuLayout.setVisibility(View.INVISIBLE);
					}
				});
		return rootView;
	}

	private Connectivity m_connectivity;

	private ThreadPoolExecutor m_taskExecutor;

	/**
	 * Only logs; each cell gets the fragment as its own click listener in getView, and taps are
	 * handled in onClick.
	 */
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		LogDebug("[onItemClick] cloud item clicked " + position);
	}

	@Override
	public void onClick(View v) {
		// A view of neither cell type leaves the position at 0.
		int position = 0;
		if (v instanceof CloudItemView) {
			CloudItemView item = (CloudItemView) v;
			position = item.getPosition();
		}
		if (v instanceof CloudListItemView) {
			CloudListItemView item = (CloudListItemView) v;
			position = item.getPosition();
		}
		LogDebug("[onClick] clicked item at position " + position);
		switch (m_mode) {
		case MODE_MY_CLOUD_MAIN:
			// In the main cloud a tap selects while editing and previews otherwise; the button
			// states follow the new selection count.
			if (m_editMode) {
				m_adapter.toggleSelected(position);
				m_adapter.notifyDataSetChanged();
				updateOptionsMenu();
			} else {
				previewItem(position,
						RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI);
			}
			break;
		case MODE_MY_CLOUD_SELECT_TO_SHARE:
			// In the picker every tap toggles the item, and the activity receives the new number
			// of selected md5s.
			m_adapter.toggleSelected(position);
			m_adapter.notifyDataSetChanged();
			m_onCloudItemSelectedListener.onCloudItemSelected(m_selectedItems
					.getCount());
			break;
		case MODE_SPOT_CLOUD:
			// The spot cloud never selects; it previews with the same size limit as the main
			// cloud.
			previewItem(position,
					RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI);
			break;
		default:
			break;
		}
	}

	/**
	 * YouTube links skip the size check. Other items show the size warning only when all of these
	 * hold: larger than the limit, connected without Wi‑Fi, no copy in the temp directory, and
	 * attached to an activity. For example, with a limit of 10 MB a 30 MB video on mobile data
	 * shows the dialog, while the same video already in the temp directory plays at once.
	 */
	private void previewItem(int position, long maxSizeWithoutWifi) {
		CloudItemDataSt item = m_adapter.getItem(position);
		if (item instanceof YoutubeLinkCloudItemDataSt) {
			previewItemIgnoreSize(item);
		} else {
			ItemInfo itemInfo = ItemInfo.from(item);

			// Refreshes the network state so the check below does not read a stale connection
			// type.
			m_connectivity.updateConnectivityStatus();

			if (item.getSize() > maxSizeWithoutWifi
					&& m_connectivity.isConnectedNoWifi()
					&& !itemInfo.isItemInDisk() && getActivity() != null) {
				FileTooHeavyDialogFragment
						.newInstance(item, isOwnCloud())
						.show(getFragmentManager(), "FileTooHeavyDialog");
			} else {
				previewItemIgnoreSize(item);
			}
		}
	}

	// Tipos de item: 1 imagen, 2 audio, 3 video, 10 fichero, 100 enlace de YouTube
	public void previewItemIgnoreSize(CloudItemDataSt item) {
		// Type codes as in the comment above; files (10) go through download with ACTION_OPEN and
		// a null limit, so no second size warning appears, and unknown codes do nothing.
		switch (item.getItemTypeInt()) {
		case 1:
			previewImageInViewPager(item);
			break;
		case 2:
			previewAudio(item);
			break;
		case 3:
			previewVideo(item);
			break;
		case 10:
			download(item, ActionAfterDownload.ACTION_OPEN, null);
			break;
		case 100:
			previewYoutubeVideo(item);
			break;
		default:
			break;

		}
	}

	/**
	 * Builds parallel URL and name lists from the images now in the adapter, in adapter order, and
	 * passes the index of the tapped image within that image-only list. For example, an adapter
	 * holding video, image A, file, image B gives URLs [A, B], and tapping B sends position 1; if
	 * the tapped md5 is not found the pager opens at 0.
	 */
	private void previewImageInViewPager(CloudItemDataSt item) {
		int pos = 0;
		int lastImgPos = -1;
		List<String> urls = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < m_adapter.getCount(); i++) {
			CloudItemDataSt data = m_adapter.getItem(i);
			if (data.getItemTypeInt() == 1) {
				urls.add( getCloudFileUrl(data.getItemMd5()));
				names.add(data.getFilename());
				lastImgPos++;
				if (item.getItemMd5().equals(data.getItemMd5())) {
					pos = lastImgPos;
				}
			}
		}

		Intent intent = new Intent(getActivity(), ImageViewerPagerActivity.class);

		intent.putStringArrayListExtra("IMAGES_URL", (ArrayList<String>)urls);
		intent.putStringArrayListExtra("IMAGES_NAMES", (ArrayList<String>)names);
		intent.putExtra("IMAGE_POSITION", pos);

		// The extra is only added for the own-cloud modes; other modes leave it absent.
		if (isOwnCloud()) {
			intent.putExtra("OWN_CLOUD", true);
		}

		startActivity(intent);
	}
	
	private void previewYoutubeVideo(CloudItemDataSt itemData) {
		// Any exception, including a failed cast of an item that is not a YouTube link, ends in
		// the generic error toast.
		try {
			YoutubeLinkCloudItemDataSt youtubeItem = (YoutubeLinkCloudItemDataSt) itemData;
			if (youtubeItem.getYoutubeVideoMetadata() != null
					&& youtubeItem.getYoutubeVideoMetadata().getUrl() != null) {
				Uri finalUri = YouTubeUtils.getYouTubeVideoUri(youtubeItem
						.getYoutubeVideoMetadata().getUrl());
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(finalUri);
				// Inner catch so a missing handler for the link gets its own message instead of
				// the generic one.
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					showToast(R.string.could_not_find_application_to_open_link);
				}
			} else {
				showToast(R.string.error_opening_link);
			}
		} catch (Exception e) {
			showToast(R.string.error_opening_link);
		}
	}

	/**
	 * Plays a local copy from the temp or video directory when one exists, otherwise a URI built
	 * from the item's cloud URL; an item without md5 does nothing.
	 */
	private void previewVideo(CloudItemDataSt itemData ) {
		VideoCloudItemDataSt videoItem = (VideoCloudItemDataSt)itemData;
		if (!TextUtils.isEmpty(videoItem.getItemMd5())) {
			File tmpFile;
			File cacheFile;
			
			String serverloc=FileSystemManager.getServerLocationFromMd5(itemData.getItemMd5());
			
			tmpFile = new File(FileSystemManager.getTmpDirectory(), FileSystemManager.getFileSystemFileName(serverloc));
			cacheFile = new File(FileSystemManager.getVideoDirectory(),  FileSystemManager.getFileSystemFileName(serverloc));
			
			// Candidate local copies, temp directory first; a null from getExistingFileName means
			// none of them was found.
			String[] files = {tmpFile.getAbsolutePath(),
					cacheFile.getAbsolutePath()};
			String fileName = FileSystemManager.getExistingFileName(files);

			try {
				Uri videoUri = null;
				if (fileName != null) {
					File curFile = new File(fileName);
					videoUri = Uri.fromFile(curFile);
				} else {
					videoUri = YouTubeUtils.getYouTubeVideoUri( getCloudFileUrl(itemData.getItemMd5()));
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(videoUri, "video/*");
				// Started through the activity with a chooser, so the user picks the player each
				// time.
				getActivity().startActivityForResult(
						Intent.createChooser(intent, null), 1234);
			} catch (ActivityNotFoundException e) {
				RenlenixToast toast = new RenlenixToast(getActivity());
				toast.show(RenlenixApplication.getAppContext().getResources()
						.getString(R.string.video_application_not_found));
			}

		}
	}
	/**
	 * Same lookup as previewVideo, using the audio directory as the second candidate and an audio
	 * MIME type.
	 */
	private void previewAudio(CloudItemDataSt itemData) {
		AudioCloudItemDataSt audioItem = (AudioCloudItemDataSt)itemData;
		if (!TextUtils.isEmpty(audioItem.getItemMd5())) {
			File tmpFile;
			File cacheFile;
			
			String serverloc=FileSystemManager.getServerLocationFromMd5(itemData.getItemMd5());
			
			tmpFile = new File(FileSystemManager.getTmpDirectory(),FileSystemManager.getFileSystemFileName(serverloc));
			cacheFile = new File(FileSystemManager.getAudioDirectory(),  FileSystemManager.getFileSystemFileName(serverloc));
			
			String[] files = {tmpFile.getAbsolutePath(),
					cacheFile.getAbsolutePath()};
			String fileName = FileSystemManager.getExistingFileName(files);

			try {
				Uri audioUri = null;
				if (fileName != null) {
					File curFile = new File(fileName);
					audioUri = Uri.fromFile(curFile);
				} else {
					audioUri = YouTubeUtils.getYouTubeVideoUri(getCloudFileUrl(itemData.getItemMd5()));
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(audioUri, "audio/*");
				getActivity().startActivityForResult(
						Intent.createChooser(intent, null), 1234);
			} catch (ActivityNotFoundException e) {
				RenlenixToast toast = new RenlenixToast(getActivity());
				toast.show(getActivity().getString(
						R.string.audio_application_not_found));
			}

		}
	}

	/**
	 * Public entry for saving an item to the device. A media file that already has a copy in the
	 * temp directory triggers a confirmation first; anything else goes straight to the size check.
	 */
	public void download(final CloudItemDataSt item, final long maxSizeWithoutWifi) {
		
		ItemInfo itemInfo = ItemInfo.from(item);
		
		if (itemInfo.isItemInDisk() && item.isMediaFile()) {
			if (getActivity() != null) {
				// Without an attached activity the dialog cannot be built, and nothing happens at
				// all.
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.file_already_exists)
						.setMessage(R.string.file_already_exists_question)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										downloadIgnoreCoincidences(item,
												maxSizeWithoutWifi);
									}
								}).setNegativeButton(android.R.string.cancel,
								null).show();
			}
		} else {
			downloadIgnoreCoincidences(item, maxSizeWithoutWifi);
		}
	}

	/**
	 * Size check before a plain download: over the limit while connected but not on Wi‑Fi shows
	 * the dialog with action code 1 (the code toFileTooHeavyDlgAction gives ACTION_NONE);
	 * otherwise the download starts with no further limit.
	 */
	private void downloadIgnoreCoincidences(final CloudItemDataSt item,
			long maxSizeWithoutWifi) {
		m_connectivity.updateConnectivityStatus();

		if (item.getSize() > maxSizeWithoutWifi
				&& m_connectivity.isConnected()
				&& !m_connectivity.isConnectedToWifi()) {
			FileTooHeavyDialogFragment
				.newInstance(item, isOwnCloud(), 1)
					.show(getFragmentManager(), "fileTooBigDlg");
		} else {
			download(item, ActionAfterDownload.ACTION_NONE, null);
		}
	}

	/**
	 * Core path for download, open and share. ItemInfo tells where the file is: a temp-directory
	 * copy is reused only to open or share, a plain download always fetches from the server, and
	 * an item with neither a copy nor an md5 is ignored. A null maxSizeWithoutWifi turns the size
	 * warning off.
	 */
	public void download(CloudItemDataSt item,
			ActionAfterDownload actionAfterDownload, Long maxSizeWithoutWifi) {
		ItemInfo itemInfo = ItemInfo.from(item);
		
		// useLocal ends true only for a local copy with ACTION_OPEN or ACTION_SHARE; ACTION_NONE
		// still downloads a fresh file.
		boolean useLocal = false;
		switch (itemInfo.fileLocation) {
		case ItemInfo.FILE_LOCATION_LOCAL:
			boolean forOpening = actionAfterDownload == ActionAfterDownload.ACTION_OPEN;
			boolean forSharing = actionAfterDownload == ActionAfterDownload.ACTION_SHARE;
			useLocal = true;
			if (!(forOpening || forSharing)) {
				useLocal = false;
			}
			break;
			
		case ItemInfo.FILE_LOCATION_REMOTE:
			useLocal = false;
			break;
		case ItemInfo.FILE_LOCATION_UNDEFINED:
			// Do nothing
			return;
		}
		
		// Local copy: the file is renamed to the item's name so the receiving app sees the right
		// extension, and the rename's result decides which URI is handed out.
		if (useLocal) {
			String sourcePath = itemInfo.fileUri.getPath();
			File sourceFile = new File(sourcePath);
			// Rename the file to recover its extension
			File destFile = new File(sourceFile.getParentFile(), getLocalFileName(item.getFilename()));
			Uri fileUri;
			if (sourceFile.renameTo(destFile)) {
				fileUri = Uri.fromFile(destFile);
			} else {
				// If the file could not be renamed, just use the original name
				fileUri = Uri.fromFile(sourceFile);
			}
			new CopyFileAsyncTask(destFile.getAbsolutePath(), sourceFile.getAbsolutePath()).execute();
			
			// Load by external application
			switch ( actionAfterDownload ) {
			case ACTION_OPEN:
				if (!TextUtils.isEmpty(item.getMimeType())) {
					Intent openIntent = new Intent(Intent.ACTION_VIEW);
					openIntent.setDataAndType(fileUri, item.getMimeType());
					// Checks for a handler before starting, so the missing-handler toast replaces
					// an ActivityNotFoundException; an item without MIME type is neither opened
					// nor shared.
					if (!getActivity().getPackageManager().queryIntentActivities(openIntent, 0).isEmpty()) {
						startActivity( openIntent );
					} else {
						RenlenixToast.makeAndShowToast(RenlenixApplication.getAppContext(), R.string.could_not_find_application, false);
					}
				}
				break;
			case ACTION_SHARE:
				if (!TextUtils.isEmpty(item.getMimeType())) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType(item.getMimeType());
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
					if (!getActivity().getPackageManager().queryIntentActivities(shareIntent, 0).isEmpty()) {
						startActivity( shareIntent );
					} else {
						RenlenixToast.makeAndShowToast(RenlenixApplication.getAppContext(), R.string.could_not_find_application, false);
					}
				}
				break;
			}
			
		} else {
			m_connectivity.updateConnectivityStatus();
			// Warning only when connected without Wi‑Fi, a limit was given and the item exceeds
			// it; the dialog gets the action code of the requested action so it can resume the
			// same action.
			if (m_connectivity.isConnectedNoWifi()
					&& maxSizeWithoutWifi != null
					&& item.getSize() > maxSizeWithoutWifi) {
				FileTooHeavyDialogFragment warningDlg =
						FileTooHeavyDialogFragment.newInstance(item, isOwnCloud(),
								toFileTooHeavyDlgAction(actionAfterDownload));
				warningDlg.show(getFragmentManager(), "FileTooHeavyWarning");
			} else {
				String remoteUrl = getCloudFileUrl(item.getItemMd5());
				
				File destinationFile= null;
				String destinationFilePath = null;
				String fileCopyPath = null;
								
				// Destination by action: a plain download goes to the item's suggested folder
				// (media files under their own name, other files through
				// getNewDownloadFilePathWithSuffix), while open and share go to the temp
				// directory.
				switch (actionAfterDownload) {
					case ACTION_NONE:	// Download to SD card
						if (item.isMediaFile()){
							destinationFilePath = item.getSuggestedFolder()+File.separator+getLocalFileName(item.getFilename());
						}
						else
							destinationFilePath = FileSystemManager.getNewDownloadFilePathWithSuffix(getLocalFileName(item.getFilename()), item.getSuggestedFolder());
						
						destinationFile = new File( destinationFilePath );
						
						break;
											
					case ACTION_OPEN:
					case ACTION_SHARE:
						destinationFile = new File(FileSystemManager.getTmpDirectory(), getLocalFileName(item.getFilename()));						
						destinationFilePath = destinationFile.getAbsolutePath();
						
						break;
				}
				// All three actions set a destination, so a copy under the item's default name in
				// the temp directory is requested after every successful download.
				if (destinationFile != null) {
					fileCopyPath = new File(FileSystemManager.getTmpDirectory(), getLocalFileName(item.getDefaultFilename())).getAbsolutePath();
				}
				
				// The long size is cast to int for the task, which keeps only its low 32 bits.
				m_downloadTask = new DownloadItemTask(remoteUrl, destinationFilePath, 
						item.getMimeType(), (int) item.getSize(), actionAfterDownload, fileCopyPath);
				// Only media files are handed to the media scanner once the download succeeds.
				m_downloadTask.setScanAfterDownload(item.isMediaFile());
		    	
				String fileTitle = null; 
		    	// Title reported to the download callback: the file name for files, a lowercase
		    	// type word for images, audio and video; YouTube links and other codes leave it
		    	// null.
		    	switch (item.getItemTypeInt()) {
		    	case 2:
		    		fileTitle = getString(R.string.audio).toLowerCase();
		    		break;
		    		
		    	case 10:
		    		fileTitle = item.getFilename();
		    		break;
		    		
		    	case 1:
		    		fileTitle = getString(R.string.image).toLowerCase();
		    		break;
		    		
		    	case 3:
		    		fileTitle = getString(R.string.video).toLowerCase();
		    		break;
		    		
		    	}
		    	
		    	m_downloadTask.setFilename(fileTitle);
				// Queued on m_taskExecutor, so a second download waits until the first one ends.
				m_downloadTask.executeOnExecutor(m_taskExecutor);
			}
		}
	}

	/**
	 * Maps actions to the size dialog's integer codes: NONE 1, OPEN 2, SHARE 3; any other value
	 * throws IllegalArgumentException.
	 */
	private int toFileTooHeavyDlgAction(ActionAfterDownload action) {
		int result;
		switch (action) {
		case ACTION_NONE:
			result = 1;
			break;
			
		case ACTION_OPEN:
			result = 2;
			break;
			
		case ACTION_SHARE:
			result = 3;
			break;
			
		default:
			throw new IllegalArgumentException("Not a valid action: " + action);
		}
		return result;
	}

	/**
	 * Keeps only the last path element, so "a/b/c.jpg" becomes "c.jpg"; a bare "." or ".." becomes
	 * "_" or "__", so the result never names the current or parent directory. Null stays null.
	 */
	private static String getLocalFileName(String filename) {
		if (filename == null) {
			return null;
		}
		String name = new File(filename).getName();
		if (name.equals(".") || name.equals("..")) {
			name = name.replace('.', '_');
		}
		return name;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Any exception, such as a field not set because no view was created, is swallowed so the
		// base class still saves its state below.
		try {
			m_bFlagMenu = m_cloudMenuLayout.getVisibility() == View.VISIBLE;
			outState.putBoolean("bFlagMenu", m_bFlagMenu);
			outState.putInt("itemsCurrentSelection",
					m_itemsTypeCurrentSelection);

			// The selection is saved as adapter positions, and only while edit mode is on.
			if (m_editMode)
				outState.putIntegerArrayList("selectedGridItems",
						m_adapter.getPositionSelectedCloudItemDataStItems());
		} catch (Exception e) {
		}

		Log.d("[OUT STATE]", outState.toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void ProcessResponseEvent(final CApiEvent apiEvent) {
		// Server responses may arrive on another thread; the work is posted to the UI thread and
		// dropped if the fragment is detached.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Checked again inside the runnable because the activity may finish between
					// posting and running.
					final FragmentActivity activity = getActivity();
					if (activity == null || activity.isFinishing()) {
						return;
					}

					switch (apiEvent.GetEventType()) {
					case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R: {
						final RenlenixToast toast = new RenlenixToast(
								getActivity());
						// Confirms an add elsewhere; the list itself is not changed here.
						toast.show(getString(R.string.added_to_cloud), true);
						break;
					}
					case CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD_R: {
						CApiRemoveItemFromCloud_R cloudEvent = (CApiRemoveItemFromCloud_R) apiEvent;
						// Each md5 is removed from the adapter, and since the adapter list is the
						// shown type's cache the cache shrinks with it; an md5 not shown is
						// skipped without error.
						List<String> md5List = cloudEvent.getAttachmentsMd5();
						for (String md5 : md5List) {
							m_adapter.removeItemByMd5(md5);
						}

						// Leaving edit mode clears the selection before the plural toast uses the
						// number of md5s in the response.
						setEditMode(false);

						int count = md5List.size();
						String msg = RenlenixApplication
								.getAppContext()
								.getResources()
								.getQuantityString(
										R.plurals.removed_from_cloud, count,
										count);
						RenlenixToast.makeAndShowToast(getActivity(), msg,
								true);

						// The empty notice is only considered for the all category.
						setVisibleEmptyCloudMessage(m_itemsTypeCurrentSelection == 0
								&& m_itemsAll.size() == 0);
						break;
					}
					case CApiEventTypes.API_EVENT_TYPE_REVOKE_FILE_R: {
						// Same handling as a removal, with its own confirmation text.
						CApiRevokeFile_R cloudEvent = (CApiRevokeFile_R) apiEvent;
						List<String> md5List = cloudEvent.getAttachmentsMd5();
						for (String md5 : md5List) {
							m_adapter.removeItemByMd5(md5);
						}

						setEditMode(false);

						RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.remove_cloud_item__revoke__ok), true);
						
						setVisibleEmptyCloudMessage(m_itemsTypeCurrentSelection == 0
								&& m_itemsAll.size() == 0);
						break;
					}
					case CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO_R:
						// Responses for another storage code are ignored. A refresh clears the
						// type's last load-more cursor; a load-more promotes the cursor in flight
						// to last-successful and clears it, which requestMoreCloudItems later uses
						// to detect the end of the data.
						CApiGetCloudInfo_R cloudEvent = (CApiGetCloudInfo_R) apiEvent;
						int type = cloudEvent.getItemsType();
						if (m_sbCode.equals(cloudEvent.GetSbcode())) {
							if (m_reqStatus == CloudRequestStatus.CLOUD_REQUEST_STATUS_REFRESH) {
								setLastSuccessfullLoadMoreTimeStamp(type, -1);
							} else if (m_reqStatus == CloudRequestStatus.CLOUD_REQUEST_STATUS_LOAD_MORE) {
								setLastSuccessfullLoadMoreTimeStamp(
										type,
										getCurrentLoadMoreTimeStamp(type));
								setCurrentLoadMoreTimeStamp(type, -1);
							}
							long newestCurrentTimestamp = 0;
							long newestRetrievedTimestamp = 0;
							
							// Get cloud last Update in range
							long lastUpdateInRequestedRange = cloudEvent.getLastUpdate();
							// Only for enterprise, timestamp of the newest retrieved element
							if (Properties.isEnterpriseBehaviour()
									&& getActivityBase().getApi()
											.getStorageAccessData() != null) {
								// In enterprise mode with storage access data, the newest
								// retrieved item's timestamp (the first parsed item) is used
								// instead of getLastUpdate.
								ArrayList<CloudItemDataSt> items = CloudItemsParser
										.ParseItems(cloudEvent
												.getCloudItemsJSon());
								if ( items.size() > 0)
									newestRetrievedTimestamp = Long.parseLong( items.get(0).getItemTimeStamp() );
							}

							// An unparsable timestamp leaves newestCurrentTimestamp at 0, so any
							// positive last update makes the page replace the list.
							if (getItems(type).size() > 0) {
								try {
									newestCurrentTimestamp = Long.parseLong(getItems(
											type).get(0).getItemTimeStamp());
								} catch ( NumberFormatException e ) {
									
								}
							}

							// The spinner is turned off by the load or add task's onPostExecute.
							if( m_onActionBarProgressBarListener != null)
								m_onActionBarProgressBarListener.onShowProgressSpinerActionBar(true);

							// Calcula el time stamp del rango segun se este en enterprise o no
							if (Properties.isEnterpriseBehaviour() && getActivityBase().getApi().getStorageAccessData() != null) 
								lastUpdateInRequestedRange = newestRetrievedTimestamp;
							
							// Decide si se recarga la lista o se le añaden los items
							boolean condition;
							// Enterprise with storage access: replace only for a refresh, append
							// otherwise. Other cases replace when the server reports an update
							// newer than the newest cached item: cached newest 500 with last
							// update 700 reloads the list, while last update 500 appends the page,
							// as happens for a load-more page of older items.
							if (Properties.isEnterpriseBehaviour() && getActivityBase().getApi().getStorageAccessData() != null)
								condition = (m_reqStatus == CloudRequestStatus.CLOUD_REQUEST_STATUS_REFRESH ? true : false);
							else
								condition = lastUpdateInRequestedRange > newestCurrentTimestamp;
							
							if (condition) {
								// The new state passed here (Idle) takes effect only when the
								// task's onPostExecute runs, so no new request can start while the
								// page is parsed.
								asyncLoadItemsData(cloudEvent
										.getItemsType(), cloudEvent
										.getCloudItemsJSon(),
										CloudRequestStatus.CLOUD_REQUEST_STATUS_IDLE);
							} else {
								// The notice is decided from the cache before the page is
								// appended.
								setVisibleEmptyCloudMessage(m_itemsTypeCurrentSelection == 0
										&& m_itemsAll.size() == 0);
								
								asyncAddItemsData(cloudEvent
										.getItemsType(), cloudEvent
										.getCloudItemsJSon(),
										CloudRequestStatus.CLOUD_REQUEST_STATUS_IDLE);
							}
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

	@Override
	public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType,
			final int eventType) {
		// A failed cloud info request returns the state to Idle at once on the calling thread, so
		// a later refresh or load-more can be sent; messages are shown afterwards on the UI
		// thread.
		switch (eventType) {
		case CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO: {
			Log.i(TAG_STATE_CHANGED, "ProcessErrorNotification: status: "
					+ m_reqStatus + " -> Idle (eventType = API_EVENT_TYPE_GET_CLOUD_INFO)");
			m_reqStatus = CloudRequestStatus.CLOUD_REQUEST_STATUS_IDLE;
		}
			break;
		default:
			break;
		}

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (!getActivity().isFinishing()) {
						switch (eventType) {
						// A failed revoke shows its own toast and skips the rest of the handling.
						case CApiEventTypes.API_EVENT_TYPE_REVOKE_FILE: {
							RenlenixToast toast = new RenlenixToast(getActivity());
							toast.show(getString(R.string.remove_cloud_item__revoke__failed));
							return;
						}
						}
						switch (notificationType) {
						case Offline:
						case ConnectionClosedByServer:
							switch (eventType) { 
							// For a failed cloud info request on an offline or closed connection
							// the state is set to Idle again and a connection toast is shown.
							case CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO: {
								// Reset events when process GetCloudInfo error (event that give
								// us a state)
								if (m_reqStatus != CloudRequestStatus.CLOUD_REQUEST_STATUS_REFRESH) {
									if (m_reqStatus == CloudRequestStatus.CLOUD_REQUEST_STATUS_LOAD_MORE) {
										setCurrentLoadMoreTimeStamp(-1);
									}
								}
								Log.i(TAG_STATE_CHANGED, "ProcessErrorNotification: status: " + m_reqStatus + " -> Idle (ConnectionClosedByServer/Offline)");
								m_reqStatus = CloudRequestStatus.CLOUD_REQUEST_STATUS_IDLE;
								RenlenixToast toast = new RenlenixToast(getActivity());
								toast.show(getActivity().getString(R.string.error_connection_try_later));
							}
								break;
							// A removal on an offline or closed connection only shows a toast;
							// nothing was removed locally, since removal waits for the response.
							case CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD: {
								RenlenixToast toast = new RenlenixToast(getActivity());
								toast.show(getActivity().getString(R.string.error_connection_try_later));
							}
								break;
							default: 
								break; 
							}
							// Offline or closed connections also call cancelSentTasks for every
							// event type, not only the cloud ones.
							cancelSentTasks();
							break;
						case EventFailed:
							switch (eventType) {
							// For an event that failed, only removal shows a message.
							case CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD: {
								RenlenixToast toast = new RenlenixToast(getActivity());
								toast.show(getString(R.string.error_processing_event));
							}
								break;
							default: 
								break; 
							}
							break;
						default: 
							break; 
						}
					}
				}
			});
		}
	}

	@Override
	public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {

	}

	////////////////////////////
	// Arguments
	////////////////////////////

	private String m_sbCode;

	/**
	 * Builds the arguments read by setOptions; the code is only used for MODE_SPOT_CLOUD, the
	 * own-cloud modes take their code from the database API.
	 */
	public static Bundle getArgumentsBundle(int mode, String sbcode) {
		Bundle bundle = new Bundle();
		bundle.putInt("Mode", mode);
		bundle.putString("Sbcode", sbcode);
		return bundle;
	}

	/**
	 * Own-cloud modes always use the own code constant of the database API; an unknown mode falls
	 * back to MODE_INVALID with an empty code. With no arguments the constructor defaults stay.
	 */
	private void setOptions(Bundle arguments) {
		if (arguments != null) {
			m_mode = arguments.getInt("Mode");

			switch (m_mode) {
			case MODE_MY_CLOUD_MAIN:
			case MODE_MY_CLOUD_SELECT_TO_SHARE:
				m_sbCode = RenleNixDataBaseApi.OwnSBCode;
				break;
			case MODE_SPOT_CLOUD:
				m_sbCode = arguments.getString("Sbcode");
				break;
			default:
				m_sbCode = "";
				m_mode = MODE_INVALID;
			}
		}
	}

	///////////////////////////////
	// Catching visibility changes
	///////////////////////////////

	@Override
	public void onHiddenChanged(boolean bHidden) {
		super.onHiddenChanged(bHidden);
	}

	////////////////////////////////
	// Menu
	//

	public boolean onMenuItemSelected(int itemsTypeCurrentSelection) {
		// Tapping the category already shown only hides the menu; nothing is reloaded.
		if (m_itemsTypeCurrentSelection == itemsTypeCurrentSelection) {
			m_cloudMenuLayout.startAnimation(m_hideFilterAnim);

		} else {

			// Hidden first; the reload turns it on again only for an empty all category.
			setVisibleEmptyCloudMessage(false);

			View currentVisibleView = null;
			if (itemsTypeCurrentSelection == 1
					|| itemsTypeCurrentSelection == 0
					|| itemsTypeCurrentSelection == 10) {
				currentVisibleView = m_gridView.getRefreshableView().getChildAt(
						0);
			} else {
				currentVisibleView = m_listView.getRefreshableView().getChildAt(
						0);
			}

			if (currentVisibleView == null
					&& m_itemsTypeCurrentSelection == 0
					&& m_itemsAll != null) {
				saveScrollState(m_itemsTypeCurrentSelection);
			}

			// Saves the old category's position, switches m_itemsTypeCurrentSelection and starts
			// the reload with the new category's saved position.
			saveScrollReloadItems(itemsTypeCurrentSelection);

			// A server refresh follows only if the database marks the new type dirty and no
			// request is pending.
			checkDirtyAndRequestCloudIfNeeded(itemsTypeCurrentSelection);

			if (m_onCloudCategoryClickListener != null) {
				m_onCloudCategoryClickListener
						.onCloudCategoryClick(getCurrentSectionLabel());
			}

			// The selection belongs to the category being left, so it is cleared before the button
			// states are recomputed.
			m_selectedItems.resetSelectedCounter();

			updateOptionsMenu();

			setCurrentListView();

			// Posted to the menu's queue, so the hide animation starts after the current UI work
			// instead of inside it.
			m_cloudMenuLayout.post(new Runnable() {
				@Override
				public void run() {
					m_cloudMenuLayout.startAnimation(m_hideFilterAnim);
				}
			});
		}

		return true;
	}

	/**
	 * Finds the first child that is a cell view and records the container's first visible position
	 * with that child's top edge. The do-while reads children 0, 1, 2 and so on; if none is a
	 * cell, nothing is saved and the old position stays.
	 */
	public void saveScrollState(int type) {
		View v;
		int index;
		if (type == 1
				|| type == 0
				|| type == 10) {
			index = -1;
			do {
				v = m_gridView.getRefreshableView().getChildAt(++index);
			} while (!(v instanceof CloudItemView) && v != null);
			if (v != null) {
				LogDebug("[onNavigationItemSelected] (scroll position) first view of type CloudItemView is at "
						+ index);
				int itemIndex = m_gridView.getRefreshableView()
						.getFirstVisiblePosition();
				LogDebug("[onNavigationItemSelected] (scroll position) first visible position is "
						+ itemIndex);
				int itemOffset = v.getTop();
				LogDebug("[onNavigationItemSelected] (scroll position) offset of first view of type CloudItemView is "
						+ itemOffset);
				saveScrollPosition(type, itemIndex, itemOffset);
			}
		} else {
			index = -1;
			do {
				v = m_listView.getRefreshableView().getChildAt(++index);
			} while (!(v instanceof CloudListItemView) && v != null);
			if (v != null) {
				LogDebug("[onNavigationItemSelected] (scroll position) first view of type CloudListItemView is at "
						+ index);
				int itemIndex = m_listView.getRefreshableView()
						.getFirstVisiblePosition();
				LogDebug("[onNavigationItemSelected] (scroll position) first visible position is "
						+ itemIndex);
				int itemOffset = v.getTop();
				LogDebug("[onNavigationItemSelected] (scroll position) offset of first view of type CloudListItemView is "
						+ itemOffset);
				saveScrollPosition(type, itemIndex, itemOffset);
			}
		}
	}
	private void saveScrollReloadItems(int itemsTypeCurrentSelection) {
		// Order matters: the position must be stored under the old type before
		// m_itemsTypeCurrentSelection changes, otherwise it would overwrite the new type's entry.
		saveScrollState(m_itemsTypeCurrentSelection);
		m_itemsTypeCurrentSelection = itemsTypeCurrentSelection;
		asyncReloadItems(m_itemsTypeCurrentSelection,
				getSavedScrollPosition(m_itemsTypeCurrentSelection));
	}
	/**
	 * Scrolls whichever container the current type uses; the other one is hidden.
	 */
	public void setScrollY(int value){
		if (m_itemsTypeCurrentSelection == 1
				|| m_itemsTypeCurrentSelection == 0
				|| m_itemsTypeCurrentSelection == 10) {
			m_gridView.getRefreshableView().scrollTo(0, value);
		}else{
			m_listView.getRefreshableView().scrollTo(0, value);
		}
	}
	private String getThumbnailUrl(String md5) {
		return md5 != null ? RenlenixURLs.getAttachmentThumbnailUrlWithFileMD5(md5) : null;
	}
	/**
	 * Only images and videos get a URL. With enterprise storage access the thumbnail md5 comes
	 * from the metadata and is turned into a cloud file URL, otherwise into an attachment
	 * thumbnail URL; any exception, such as missing metadata, yields null and the cell keeps no
	 * thumbnail.
	 */
	private String getThumbnailUrl(CloudItemDataSt item) {
		String url = null;
		try{
			if (item instanceof ImageCloudItemDataSt){
				if (Properties.isEnterpriseBehaviour() && getActivityBase().getApi().getStorageAccessData() != null)
					url = getCloudFileUrl( ((ImageCloudItemDataSt)item).getMetadata().getcloudThumbnailMd5());
				else {
					url = getThumbnailUrl( ((ImageCloudItemDataSt)item).getItemThumbnailMd5());
				}
			}else if (item instanceof VideoCloudItemDataSt){
				if (Properties.isEnterpriseBehaviour() && getActivityBase().getApi().getStorageAccessData() != null)
					url = getCloudFileUrl( ((VideoCloudItemDataSt)item).getMetadata().getcloudThumbnailMd5());
				else {
					url = getThumbnailUrl( ((VideoCloudItemDataSt)item).getItemThumbnailMd5());
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return url;
	}
	/**
	 * A null md5 gives null; otherwise the URL is built with the current API session id.
	 */
	private static String getCloudFileUrl(String md5) {
		return md5 != null ? RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(),md5) : null;
	}

	/**
	 * Null when detached or when the type code is not one of the five categories.
	 */
	public String getCurrentSectionLabel() {
		String label = null;

		if (getActivity() != null) {
			if (m_itemsTypeCurrentSelection == 0) {
				label = getActivity().getString(
						R.string.cloud_option_type_all);
			} else if (m_itemsTypeCurrentSelection == 1) {
				label = getActivity().getString(
						R.string.cloud_option_type_images);
			} else if (m_itemsTypeCurrentSelection == 3) {
				label = getActivity().getString(
						R.string.cloud_option_type_videos);
			} else if (m_itemsTypeCurrentSelection == 2) {
				label = getActivity().getString(
						R.string.cloud_option_type_audios);
			} else if (m_itemsTypeCurrentSelection == 10) {
				label = getActivity().getString(
						R.string.cloud_option_type_file);
			}
		}

		return label;
	}

	/**
	 * Request fresh cloud items from server
	 * 
	 * @param itemsType
	 *            Type of items selected to display
	 */
	private void requestFreshCloudItems(int itemsType) {
		if (getActivity() != null) {

			// Spinner posted to the UI thread because this can be called from GetDataTask's
			// background thread.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (!getActivity().isFinishing() && m_onActionBarProgressBarListener != null) {
						m_onActionBarProgressBarListener
								.onShowProgressSpinerActionBar(true);
					}
				}
			});

			// Unlike requestMoreCloudItems, no timestamp cursor is passed; the answer arrives in
			// ProcessResponseEvent and is matched by storage code.
			m_activityBase.getApi().GetCloudInfo(
					25, "", "BACK",
					itemsType, m_sbCode, this);
		}
	}

	/**
	 * Only while Idle. An empty list or an unparsable oldest timestamp sends nothing. Example:
	 * oldest item at 1000 sends cursor 999; when the page arrives, 999 becomes last-successful. If
	 * the page added items the new oldest is, say, 900, and 999 <= 899 fails, so cursor 899 is
	 * sent. If it added nothing the oldest is still 1000, 999 <= 999 holds, and no further request
	 * is made.
	 */
	private void requestMoreCloudItems(int type) {
		if (m_reqStatus == CloudRequestStatus.CLOUD_REQUEST_STATUS_IDLE) {
			int oldestItemIndex = getItems(type).size() - 1;
			// Evita un acceso fuera de rango si la lista esta vacia
			if (oldestItemIndex >= 0) {
				CloudItemDataSt oldestItem = getItems(type).get(
						oldestItemIndex);
				if (oldestItem != null) {
					long oldestItemTimestamp = 0;
					try {
						oldestItemTimestamp = Long.parseLong(oldestItem
								.getItemTimeStamp());
					} catch ( NumberFormatException e ) {
						return;
					}
					// Evita pedir datos si ya se ha alcanzado el final de la lista
					if (getLastSuccessfullLoadMoreTimeStamp(type) != -1 &&
							getLastSuccessfullLoadMoreTimeStamp(type) <= oldestItemTimestamp - 1) {
						LogDebug("getLastSuccessfullLoadMoreTimeStamp(type) = "
								+ getLastSuccessfullLoadMoreTimeStamp(type)
								+ ". oldestItemTimestamp = "
								+ oldestItemTimestamp);
					} else {
						// Cleared before sending so the end-of-data check cannot match until this
						// request's response arrives.
						setLastSuccessfullLoadMoreTimeStamp(type, -1);
						setCurrentLoadMoreTimeStamp(type,
								oldestItemTimestamp - 1);
						m_activityBase.getApi().GetCloudInfo(
								25,
								String.valueOf(getCurrentLoadMoreTimeStamp(type)),
								"BACK", type, m_sbCode, this);

						Log.i(TAG_STATE_CHANGED, "requestMoreCloudItems: status: "
								+ m_reqStatus + " -> LoadMore");
						// Set after the call is made; ProcessResponseEvent uses it to promote the
						// cursor when the answer comes.
						m_reqStatus = CloudRequestStatus.CLOUD_REQUEST_STATUS_LOAD_MORE;
						
						if( m_onActionBarProgressBarListener != null)
							m_onActionBarProgressBarListener
								.onShowProgressSpinerActionBar(true);
					}
				}
			}
		}
	}

	/**
	 * Refreshes only when the database flags the type as dirty and no other request is running;
	 * the flag is read per storage code and type.
	 */
	public void checkDirtyAndRequestCloudIfNeeded(int type) {
		if (getActivityBase().getDataBase().getCloudDirty(m_sbCode, type)
				&& m_reqStatus == CloudRequestStatus.CLOUD_REQUEST_STATUS_IDLE) {
			Log.i(TAG_STATE_CHANGED, "checkDirtyAndRequestCloudIfNeeded: status: "
					+ m_reqStatus + " -> Refresh");
			m_reqStatus = CloudRequestStatus.CLOUD_REQUEST_STATUS_REFRESH;
			requestFreshCloudItems(type);
		}
	}

	/**
	 * Reads the cached JSON for the type from the database and loads it like a server page.
	 */
	private void loadItemsDataFromDatabase(int type, String sbCode) {
		loadItemsData(type,
				getActivityBase().getDataBase().getCloudItemsData(sbCode, type));
	}

	/**
	 * Runs on a task's background thread: parses, stores into the type's cache, then posts the
	 * adapter update to the container, where it only applies if that type is still shown.
	 */
	private void loadItemsData(int type, String itemsJSONString) {
		ArrayList<CloudItemDataSt> items = CloudItemsParser
				.ParseItems(itemsJSONString);
		setItems(type, items);
		// Only the all category decides the empty notice.
		if (type == 0) {
			setVisibleEmptyCloudMessage(items.size() == 0);
		}
		if (type == 1
				|| type == 0
				|| type == 10) {

			m_gridView.post(new Runnable() {
				public void run() {
					/*
					 * Only update the adapter if the type is still the one
					 * being displayed
					 */
					if (type == m_itemsTypeCurrentSelection) {
						m_adapter.setItems(items);
						m_adapter.notifyDataSetInvalidated();
						ScrollPosition scrollPos = getSavedScrollPosition(type);
						LogDebug("[ReloadItemsTask] restore (scroll position) "
								+ scrollPos.itemIndex + ":"
								+ scrollPos.itemOffset + " for type " + type);
						// Nudge the grid a few pixels after restoring the position
						int extraOffset = scrollPos.itemIndex == 0 ? 4 : 13;
						// Restores the saved first item and then moves by the negated offset plus
						// a small nudge. Example: saved 6:-40 selects item 6 and scrolls by 53
						// pixels; saved 0:8 scrolls by -4.
						m_gridView.getRefreshableView().setSelection(scrollPos.itemIndex);
						m_gridView.getRefreshableView().smoothScrollBy(
								-scrollPos.itemOffset + extraOffset, 0);
					}

				}
			});

		} else {
			// The list restores exactly, using the saved offset as the distance from the top.
			m_listView.post(new Runnable() {
				public void run() {
					/*
					 * Only update the adapter if the type is still the one
					 * being displayed
					 */
					if (type == m_itemsTypeCurrentSelection) {
						m_adapter.setItems(items);
						m_adapter.notifyDataSetInvalidated();
						ScrollPosition scrollPos = getSavedScrollPosition(type);
						LogDebug("[ReloadItemsTask] restore (scroll position) "
								+ scrollPos.itemIndex + ":"
								+ scrollPos.itemOffset + " for type " + type);
						((ListViewReportingSizeChange) m_listView
								.getRefreshableView()).setSelectionFromTop(
								scrollPos.itemIndex, scrollPos.itemOffset);
					}
				}
			});
		}
	}

	/**
	 * Runs on AddItemsFromJSONStringTask's background thread; the new page goes after the cached
	 * items.
	 */
	private void addItemsData(int type, String itemsJSONString) {
		ArrayList<CloudItemDataSt> items = CloudItemsParser
				.ParseItems(itemsJSONString);

		// The page is appended to a copy of the stored list, so an adapter holding the old list
		// only sees the new rows through the posted setItems. Unlike addItem, no md5 duplicate
		// check is made.
		final ArrayList<CloudItemDataSt> newItemSet = new ArrayList<CloudItemDataSt>(getItems(type));
		newItemSet.addAll(items);
		setItems(type, newItemSet);
		// Unlike loadItemsData there is no invalidate and no scroll restore, so the user stays
		// where the end of the list was reached.
		if (type == 1
				|| type == 0
				|| type == 10) {

			m_gridView.post(new Runnable() {
				public void run() {
					/*
					 * Only update the adapter if the type is still the one
					 * being displayed
					 */
					if (type == m_itemsTypeCurrentSelection) {
						m_adapter.setItems(newItemSet);
					}
				}
			});

		} else {
			m_listView.post(new Runnable() {
				public void run() {
					/*
					 * Only update the adapter if the type is still the one
					 * being displayed
					 */
					if (type == m_itemsTypeCurrentSelection) {
						m_adapter.setItems(newItemSet);
					}
				}
			});
		}
	}

	private void asyncLoadItemsData(int type, String JSONString, CloudRequestStatus statusOnComplete) {
		// statusOnComplete becomes m_reqStatus in the task's onPostExecute, after the page has
		// been parsed.
		new LoadItemsFromJSONStringTask(type, JSONString, statusOnComplete).execute();
	}

	private void asyncAddItemsData(int type, String JSONString, CloudRequestStatus statusOnComplete) {
		new AddItemsFromJSONStringTask(type, JSONString, statusOnComplete).execute();
	}

	private void asyncReloadItems(int type, ScrollPosition scrollPos) {
		new ReloadItemsTask(type, scrollPos).execute();
	}

	// Tipos: 0 todos, 1 imagenes, 2 audios, 3 videos, 10 ficheros
	private ArrayList<CloudItemDataSt> getItems(int type) {
		ArrayList<CloudItemDataSt> items;
		switch (type) {
		case 1:
			items = m_itemsImages;
			break;
		case 2:
			items = m_itemsAudios;
			break;
		case 3:
			items = m_itemsVideos;
			break;
		case 10:
			items = m_itemsFiles;
			break;
		case 0:
			items = m_itemsAll;
			break;
		default:
			items = new ArrayList<CloudItemDataSt>();
			break;
		}
		return items;
	}

	/**
	 * Unknown codes are ignored, leaving every cache unchanged.
	 */
	private void setItems(int type, ArrayList<CloudItemDataSt> items) {
		switch (type) {
		case 1:
			m_itemsImages = items;
			break;
		case 2:
			m_itemsAudios = items;
			break;
		case 3:
			m_itemsVideos = items;
			break;
		case 10:
			m_itemsFiles = items;
			break;
		case 0:
			m_itemsAll = items;
			break;
		default:
			break;
		}
	}

	/**
	 * -1 for unknown codes, which the end-of-data check treats as unset.
	 */
	long getLastSuccessfullLoadMoreTimeStamp(int type) {
		long timestamp;
		switch (type) {
		case 1:
			timestamp = m_lastSuccessfullLoadMoreImagesTimeStamp;
			break;
		case 2:
			timestamp = m_lastSuccessfullLoadMoreAudiosTimeStamp;
			break;
		case 3:
			timestamp = m_lastSuccessfullLoadMoreVideosTimeStamp;
			break;
		case 10:
			timestamp = m_lastSuccessfullLoadMoreFilesTimeStamp;
			break;
		case 0:
			timestamp = m_lastSuccessfullLoadMoreAllTimeStamp;
			break;
		default:
			timestamp = -1;
		}
		return timestamp;
	}

	void setLastSuccessfullLoadMoreTimeStamp(int type, long timestamp) {
		switch (type) {
		case 1:
			m_lastSuccessfullLoadMoreImagesTimeStamp = timestamp;
			break;
		case 2:
			m_lastSuccessfullLoadMoreAudiosTimeStamp = timestamp;
			break;
		case 3:
			m_lastSuccessfullLoadMoreVideosTimeStamp = timestamp;
			break;
		case 10:
			m_lastSuccessfullLoadMoreFilesTimeStamp = timestamp;
			break;
		case 0:
			m_lastSuccessfullLoadMoreAllTimeStamp = timestamp;
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors the last-successful getter; -1 for unknown codes.
	 */
	long getCurrentLoadMoreTimeStamp(int type) {
		long timestamp;
		switch (type) {
		case 1:
			timestamp = m_currentLoadMoreImagesTimeStamp;
			break;
		case 2:
			timestamp = m_currentLoadMoreAudiosTimeStamp;
			break;
		case 3:
			timestamp = m_currentLoadMoreVideosTimeStamp;
			break;
		case 10:
			timestamp = m_currentLoadMoreFilesTimeStamp;
			break;
		case 0:
			timestamp = m_currentLoadMoreAllTimeStamp;
			break;
		default:
			timestamp = -1;
		}
		return timestamp;
	}

	void setCurrentLoadMoreTimeStamp(int type, long timestamp) {
		switch (type) {
		case 1:
			m_currentLoadMoreImagesTimeStamp = timestamp;
			break;
		case 2:
			m_currentLoadMoreAudiosTimeStamp = timestamp;
			break;
		case 3:
			m_currentLoadMoreVideosTimeStamp = timestamp;
			break;
		case 10:
			m_currentLoadMoreFilesTimeStamp = timestamp;
			break;
		case 0:
			m_currentLoadMoreAllTimeStamp = timestamp;
			break;
		default:
			break;
		}
	}

	/**
	 * Stores index and offset into the type's ScrollPosition object in place, so holders of that
	 * object see the new values.
	 */
	void saveScrollPosition(int type, int itemIndex, int itemOffset) {
		LogDebug("[saveScrollPosition] save (scroll position) " + itemIndex
				+ ":" + itemOffset + " for type " + type);
		switch (type) {
		case 1:
			m_scrollPositionImages.itemIndex = itemIndex;
			m_scrollPositionImages.itemOffset = itemOffset;
			break;
		case 2:
			m_scrollPositionAudios.itemIndex = itemIndex;
			m_scrollPositionAudios.itemOffset = itemOffset;
			break;
		case 3:
			m_scrollPositionVideos.itemIndex = itemIndex;
			m_scrollPositionVideos.itemOffset = itemOffset;
			break;
		case 10:
			m_scrollPositionFiles.itemIndex = itemIndex;
			m_scrollPositionFiles.itemOffset = itemOffset;
			break;
		case 0:
			m_scrollPositionAll.itemIndex = itemIndex;
			m_scrollPositionAll.itemOffset = itemOffset;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the stored object itself, not a copy; a reload that keeps it sees later saves.
	 * Unknown codes get a fresh 0:0.
	 */
	ScrollPosition getSavedScrollPosition(int type) {
		ScrollPosition scrollPos;
		switch (type) {
		case 1:
			scrollPos = m_scrollPositionImages;
			break;
		case 2:
			scrollPos = m_scrollPositionAudios;
			break;
		case 3:
			scrollPos = m_scrollPositionVideos;
			break;
		case 10:
			scrollPos = m_scrollPositionFiles;
			break;
		case 0:
			scrollPos = m_scrollPositionAll;
			break;
		default:
			scrollPos = new ScrollPosition();
			break;
		}
		return scrollPos;
	}

	/**
	 * Sets the in-flight cursor of all five types at once.
	 */
	void setCurrentLoadMoreTimeStamp(long timestamp) {
		setCurrentLoadMoreTimeStamp(0, timestamp);
		setCurrentLoadMoreTimeStamp(1, timestamp);
		setCurrentLoadMoreTimeStamp(2, timestamp);
		setCurrentLoadMoreTimeStamp(3, timestamp);
		setCurrentLoadMoreTimeStamp(10, timestamp);
	}

	/**
	 * After scrolling stops, rebinds once if any visible cell still shows its loading spinner, so
	 * getView starts that cell's thumbnail load again.
	 */
	private void notifyDataSetChangedIfCellIsLoadingImage() {
		if (m_itemsTypeCurrentSelection == 1
				|| m_itemsTypeCurrentSelection == 0
				|| m_itemsTypeCurrentSelection == 10) {
			for (CloudItemView visibleGridItem : getVisibleGridItems()) {
				if (visibleGridItem.getIsLoadingSpinnerShowing()) {
					m_adapter.notifyDataSetChanged();
					return;
				}
			}
		} else {
			for (CloudListItemView visibleListItem : getVisibleListItems()) {
				if (visibleListItem.getIsLoadingSpinnerShowing()) {
					m_adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	private ArrayList<CloudItemView> getVisibleGridItems() {
		ArrayList<CloudItemView> itemViews = new ArrayList<CloudItemView>();
		// Child index is the adapter position minus the first visible position; a child of another
		// class throws ClassCastException, which is caught and skipped.
		for (int i = m_gridView.getRefreshableView().getFirstVisiblePosition(); i <= m_gridView
				.getRefreshableView().getLastVisiblePosition(); i++) {
			try {
				CloudItemView visibleChild = (CloudItemView) m_gridView
						.getRefreshableView().getChildAt(
								i
										- m_gridView.getRefreshableView()
												.getFirstVisiblePosition());
				if (visibleChild != null) {
					itemViews.add(visibleChild);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return itemViews;
	}

	private ArrayList<CloudListItemView> getVisibleListItems() {
		ArrayList<CloudListItemView> itemViews = new ArrayList<CloudListItemView>();
		for (int i = m_listView.getRefreshableView()
				.getFirstVisiblePosition(); i <= m_listView
				.getRefreshableView().getLastVisiblePosition(); i++) {
			try {
				CloudListItemView visibleChild = (CloudListItemView) m_listView
						.getRefreshableView().getChildAt(
								i
										- m_listView.getRefreshableView()
												.getFirstVisiblePosition());
				if (visibleChild != null) {
					itemViews.add(visibleChild);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return itemViews;
	}

	/**
	 * Scroll position of a list: index of the first visible item and its
	 * offset
	 */
	private class ScrollPosition {
		public int itemIndex = 0; // First visible child index
		public int itemOffset = 0; // Scroll offset of the first child
	}

	private void LogDebug(String msg) {
		Log.d(CloudFragment.class.getSimpleName(), msg);
	}

	//////////////////////////////
	// Remove functionality
	//

	/**
	 * Where the remove option was triggered from
	 */
	public enum RemoveOptionSource {
		/**
		 * Remove for one item from its context menu; revoke then acts on the first md5 only.
		 */
		ITEM_CONTEXT_MENU,
		CLOUD_FRAGMENT_MENU  // Options menu of the fragment, with the selected items
	}

	/**
	 * Enterprise behaviour offers remove or revoke through a menu; otherwise removal starts at
	 * once without confirmation.
	 */
	public void handleRemoveOptionClick(final String[] itemsMD5, final RemoveOptionSource source) {
		if (Properties.isEnterpriseBehaviour()) {
			handleRemoveOptionClickForEnterprise(itemsMD5, source);
		} else {
			handleRemoveOptionClickForGeneral(itemsMD5);
		}
	}

	/**
	 * Shows a menu with remove and revoke. Remove asks for confirmation and then removes every
	 * given md5. Revoke from the options menu only shows an alert asking for one item at a time;
	 * from a single item it checks the owner, offering a confirmation for the local user's items
	 * and an alert for anyone else's.
	 */
	private void handleRemoveOptionClickForEnterprise(final String[] itemsMD5, final RemoveOptionSource source) {
		ContextMenuHelper.showContextMenu(getActivity(), new ContextMenuHelper.IContextMenuCreator() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
				// Needs a SherlockFragmentActivity host for its menu inflater.
				SherlockFragmentActivity activity = (SherlockFragmentActivity)getActivity();
				activity.getSupportMenuInflater().inflate(R.menu.remove_cloud_item, menu);
				menu.setHeaderTitle(R.string.remove_cloud_item);
			}
			
		}, new ContextMenuHelper.IMenuItemListener() {

			@Override
			public boolean onMenuItemClicked(MenuItem menuItem, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
				boolean result = false;
				
				int itemId = menuItem.getItemId();
				if (itemId == R.id.removeFromCloud) {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.remove_cloud_item__from_cloud__confirm_title)
							.setMessage(R.string.remove_cloud_item__from_cloud__confirm_msg)
							.setPositiveButton(R.string.remove_cloud_item__from_cloud__confirm_positive, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									removeItemsByMd5(itemsMD5);
								}
							}).setNegativeButton(android.R.string.cancel, null)
							.show();
					result = true;
				} else if (itemId == R.id.revoke) {
					if (source == RemoveOptionSource.CLOUD_FRAGMENT_MENU) {
						new AlertDialog.Builder(getActivity())
								.setMessage(R.string.remove_cloud_item__revoke__1by1_alert)
								.setPositiveButton(android.R.string.ok, null)
								.show();
					} else {
						// The item is looked up in the adapter to read its owner's storage code.
						int itemPosition = m_adapter.findItemByMd5(itemsMD5[0]);
						CloudItemDataSt item = m_adapter.getItem(itemPosition);
						
						if (RenleNixDataBaseApi.OwnSBCode.equals( item.getUserSBCode())) {
							new AlertDialog.Builder(getActivity())
									.setTitle(R.string.remove_cloud_item__revoke__confirm_title)
									.setMessage(R.string.remove_cloud_item__revoke__confirm_msg)
									.setPositiveButton(R.string.remove_cloud_item__revoke__confirm_positive, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Revoke only the item picked by the caller
											revoke(itemsMD5[0]);
										}
									}).setNegativeButton(android.R.string.cancel, null)
									.show();
						} else {
							new AlertDialog.Builder(getActivity())
									.setTitle(R.string.remove_cloud_item__revoke__not_owner_alert_title)
									.setMessage(R.string.remove_cloud_item__revoke__not_owner_alert_msg)
									.setPositiveButton(android.R.string.ok, null)
									.show();
						}
					}
					result = true;
				}
				
				return result;
			}
		});
	}

	private void handleRemoveOptionClickForGeneral(final String[] itemsMD5) {
		removeItemsByMd5(itemsMD5);
	}

	/**
	 * Sends the removal and marks the touched types dirty so the next visit to each refetches; all
	 * (0) is always marked. YouTube links (100) count as videos (3): removing one image and one
	 * link marks 1, 3 and 0. The adapter keeps the items until the response arrives.
	 */
	private void removeItemsByMd5(String[] md5array) {
		ArrayList<String> md5List = new ArrayList<String>();

		// Marca como sucios todos los tipos afectados
		List<Integer> dirtyTypes = new ArrayList<Integer>();
		for (String md5 : md5array) {
			md5List.add(md5);
			int pos = m_adapter.findItemByMd5(md5);
			CloudItemDataSt item = m_adapter.getItem(pos);
			int itemType = item.getItemTypeInt();
			// Los enlaces de YouTube se listan con los videos
			if (itemType == 100) {
				itemType = 3;
			}
			if (dirtyTypes.indexOf(itemType) == -1) {
				dirtyTypes.add(itemType);
			}
		}

		m_activityBase.getApi().RemoveItemsFromCloud(md5List, md5array[0], this);

		for (int type : dirtyTypes) {
			m_activityBase.getDataBase().setCloudDirty(m_sbCode, type, true);
		}
		if (dirtyTypes.indexOf(0) == -1) {
			m_activityBase.getDataBase().setCloudDirty(m_sbCode,
					0, true);
		}
	}

	/**
	 * Same dirty marking as removeItemsByMd5 for a single md5; the adapter entry is removed when
	 * the revoke response arrives.
	 */
	private void revoke(String md5) {
		// Marca como sucios todos los tipos afectados
		List<Integer> dirtyTypes = new ArrayList<Integer>();
		int pos = m_adapter.findItemByMd5(md5);
		CloudItemDataSt item = m_adapter.getItem(pos);
		int itemType = item.getItemTypeInt();
		if (itemType == 100) {
			itemType = 3;
		}
		if (dirtyTypes.indexOf(itemType) == -1) {
			dirtyTypes.add(itemType);
		}

		ArrayList<String> md5List = new ArrayList<String>(Arrays.asList(md5));
		m_activityBase.getApi().RevokeFile(md5List, md5, this);

		for (int type : dirtyTypes) {
			m_activityBase.getDataBase().setCloudDirty(m_sbCode, type, true);
		}
		if (dirtyTypes.indexOf(0) == -1) {
			m_activityBase.getDataBase().setCloudDirty(m_sbCode,
					0, true);
		}
	}

	////////////////////////////
	// Modo edicion
	//

	public void setEditMode(boolean flag) {
		// Entering edit mode keeps any selection; leaving clears it and refreshes the buttons. The
		// picker never shows the options bar, and the edit-mode listener is called in both cases.
		if (flag) {
			m_editMode = true;

			// El cloud de compartir no muestra el menu de opciones
			if (m_mode != MODE_MY_CLOUD_SELECT_TO_SHARE) {
				m_view_options_menu.setVisibility(View.VISIBLE);
			}

			m_adapter.notifyDataSetChanged();
		} else {
			m_editMode = false;

			// El cloud de compartir no muestra el menu de opciones
			if (m_mode != MODE_MY_CLOUD_SELECT_TO_SHARE) {
				m_view_options_menu.setVisibility(View.GONE);
			}

			m_selectedItems.resetSelectedCounter();
			updateOptionsMenu();
			m_adapter.notifyDataSetChanged();
		}
		m_onCloudEditModeListener.onCloudModeChanged(m_editMode);
	}

	// Toogle mode edicion
	public void setEditMode() {
		setEditMode(!m_editMode);
	}

	// Actualiza los iconos del menu de edicion
	public void updateOptionsMenu() {
		// Si hay alguno seleccionado activa los iconos de borrar y compartir
		if (m_adapter.getPositionSelectedCloudItemDataStItems().size() > 0) {
			m_btn_upload.setEnable(false);
			m_btn_share.setEnable(true);
			m_btn_del.setEnable(true);
		} else {
			m_btn_upload.setEnable(true);
			m_btn_share.setEnable(false);
			m_btn_del.setEnable(false);
		}
	}

	//////////////////
	// Control states
	//
	public void addItem(CloudItemDataSt itemData) {
		// Inserts at the top when all is shown or the type matches the shown category; the adapter
		// ignores an md5 already present, and the shown type's cache gains the item as well.
		if (m_itemsTypeCurrentSelection == 0
				|| m_itemsTypeCurrentSelection == itemData.getItemTypeInt()) {
			m_adapter.addItem(itemData, 0);
			m_adapter.notifyDataSetChanged();
		}
	}

	// Actualiza el nombre real de un item
	public void updateItemFilename(String md5, String filename) {
		// Busca el item en el adapter de items
		int itemPosition = m_adapter.findItemByMd5(md5);
		if (itemPosition != -1) {
			// Actualiza el nombre
			CloudItemDataSt item = m_adapter.getItem(itemPosition);
			// getOrCreateItemMetadata makes empty metadata when none exists, so the name is stored
			// even for items that had none; YouTube links are not updated.
			switch (item.getItemTypeInt()) {
			case 2:
				AudioCloudItemMetadataSt audioMetadata = (AudioCloudItemMetadataSt) m_adapter
						.getOrCreateItemMetadata(itemPosition);
				if (audioMetadata != null) {
					audioMetadata.setOrigName(filename);
				}
				break;
			case 10:
				FileCloudItemMetadataSt fileMetadata = (FileCloudItemMetadataSt) m_adapter
						.getOrCreateItemMetadata(itemPosition);
				if (fileMetadata != null) {
					fileMetadata.setOrigName(filename);
				}
				break;
			case 1:
				ImageCloudItemMetadataSt imageMetadata = (ImageCloudItemMetadataSt) m_adapter
						.getOrCreateItemMetadata(itemPosition);
				if (imageMetadata != null) {
					imageMetadata.setOrig_name(filename);
				}
				break;
			case 3:
				VideoCloudItemMetadataSt videoMetadata = (VideoCloudItemMetadataSt) m_adapter
						.getOrCreateItemMetadata(itemPosition);
				if (videoMetadata != null) {
					videoMetadata.setOrig_name(filename);
				}
				break;
			}
		}
	}

	// Actualiza la descripcion de un item
	public void updateItemDescription(String md5, String description) {
		// Busca el item en el adapter de items
		int itemPosition = m_adapter.findItemByMd5(md5);
		if (itemPosition != -1) {
			// Actualiza la descripcion
			CloudItemDataSt item = m_adapter.getItem(itemPosition);
			// Same lookup and metadata creation as updateItemFilename, setting the description
			// instead.
			switch (item.getItemTypeInt()) {
			case 2:
				AudioCloudItemMetadataSt audioMetadata = (AudioCloudItemMetadataSt) m_adapter
						.getOrCreateItemMetadata(itemPosition);
				if (audioMetadata != null) {
					audioMetadata.setDescription(description);
				}
				break;
			case 10:
				FileCloudItemMetadataSt fileMetadata = (FileCloudItemMetadataSt) m_adapter
						.getOrCreateItemMetadata(itemPosition);
				if (fileMetadata != null) {
					fileMetadata.setDescription(description);
				}
				break;
			case 1:
				ImageCloudItemMetadataSt imageMetadata = (ImageCloudItemMetadataSt) m_adapter
						.getOrCreateItemMetadata(itemPosition);
				if (imageMetadata != null) {
					imageMetadata.setDescription(description);
				}
				break;
			case 3:
				VideoCloudItemMetadataSt videoMetadata = (VideoCloudItemMetadataSt) m_adapter
						.getOrCreateItemMetadata(itemPosition);
				if (videoMetadata != null) {
					videoMetadata.setDescription(description);
				}
				break;
			}
		}
	}

	public int getMode() {
		return m_mode;
	}

	public int getItemsTypeCurrentSelection() {
		return m_itemsTypeCurrentSelection;
	}

	// Grid para todos, imagenes y ficheros; lista para audios y videos
	public void setCurrentListView() {
		// Grid for 0, 1 and 10, list for 2 and 3; any other code hides both.
		m_gridView.setVisibility(m_itemsTypeCurrentSelection == 1
				|| m_itemsTypeCurrentSelection == 0
				|| m_itemsTypeCurrentSelection == 10 ? View.VISIBLE : View.GONE);
		m_listView.setVisibility(m_itemsTypeCurrentSelection == 3
				|| m_itemsTypeCurrentSelection == 2 ? View.VISIBLE : View.GONE);
		m_adapter.notifyDataSetChanged();
	}

	public void setVisibleEmptyCloudMessage(final boolean flag) {
		// Posted, so it can be called from background threads such as the one running
		// loadItemsData.
		m_view_info_empty_section.post(new Runnable() {
			public void run() {
				m_view_info_empty_section.setVisibility(flag ? View.VISIBLE : View.GONE);
			}
		});
	}

	// Muestra u oculta el menu de filtros
	public void setVisibleCloudMenu() {
		// Visibility is read before posting, so the animation chosen toggles from the state at
		// call time.
		m_bFlagMenu = m_cloudMenuLayout.getVisibility() == View.VISIBLE;
		m_cloudMenuLayout.post(new Runnable() {
			public void run() {
				if (!m_bFlagMenu) {
					m_cloudMenuLayout.startAnimation(m_showFilterAnim);
				} else {
					m_cloudMenuLayout.startAnimation(m_hideFilterAnim);
				}
			}
		});
		m_bFlagMenu = m_cloudMenuLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Cargar data y asignar thumbnail y descripcion al item
	 */
	private class CloudAdapter extends BaseAdapter {

		// Initializes the adapter
		public CloudAdapter() {
			// Starts with an empty list and clears the selection, whatever was selected before.
			m_items = new ArrayList<CloudItemDataSt>();
			m_selectedItems.reset();
		}

		// Adiciona un item al adaptador si no esta ya incluido en la lista
		public void addItem(CloudItemDataSt itemToAdd, int position) {
			// Linear md5 check on every insert.
			for (CloudItemDataSt item : m_items) {
				if (item.getItemMd5().equals(itemToAdd.getItemMd5())) {
					return;
				}
			}
			m_items.add(position, itemToAdd);
		}

		// Set a collection of items to the adapter
		void setItems(ArrayList<CloudItemDataSt> items) {

			// Null is ignored. The selection is cleared only when already empty, so md5s selected
			// before a reload stay selected if the same items come back.
			if (items != null) {
				m_items = items;
				if (m_selectedItems.getCount() <= 0)
					m_selectedItems.reset();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return m_items.size();
		}

		@Override
		public CloudItemDataSt getItem(int position) {
			CloudItemDataSt item = null;
			// An out-of-range position returns null instead of throwing, which covers the -1
			// returned by findItemByMd5.
			try {
				item = m_items.get(position);
			} catch (IndexOutOfBoundsException e) {
			}

			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private static final int CONTAINER_TYPE_UNKNOWN = -1;
		private static final int CONTAINER_TYPE_GRID = 0;
		private static final int CONTAINER_TYPE_LIST = 1;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final CloudItemDataSt itemData = m_items.get(position);

			int containerType = CONTAINER_TYPE_UNKNOWN;
			// A recycled view keeps its own kind, grid or list; a new view follows the category
			// shown now.
			if (convertView != null) {
				if (convertView instanceof RecyclingCloudItemView) {
					containerType = CONTAINER_TYPE_GRID;
				} else if (convertView instanceof RecyclingCloudListItemView) {
					containerType = CONTAINER_TYPE_LIST;
				}
			} else {
				containerType = (isDisplayingAllTypes() || isDisplayingOnlyImages() 
						|| isDisplayingOnlyNonMultimediaFiles()) ? CONTAINER_TYPE_GRID
						: CONTAINER_TYPE_LIST;
			}

			View view = null;
			switch (containerType) {
			case CONTAINER_TYPE_GRID:
				final CloudItemView itemView;
				if (convertView == null) {
					itemView = new RecyclingCloudItemView(parent.getContext(),
							itemData);
				} else {
					itemView = (RecyclingCloudItemView) convertView;
					itemView.setItemData(itemData);
					// Only recycle data, don't recycle position
					itemView.setIsLoadingSpinnerShowing(false);
				}

				if (itemView.getThumbnailImageId() != null) {
					switch (itemData.getItemTypeInt()) {

					// Images and videos load their thumbnail URL; a null URL leaves the previous
					// image in the cell.
					case 1: {
						String url = getThumbnailUrl(itemData);
						if (url != null) {
							loadImageFromFetcher(itemView, url);
						}
					}
						break;

					case 3: {
						String url = getThumbnailUrl(itemData);
						if (url != null) {
							loadImageFromFetcher(itemView, url);
						}
					}
						break;

					// Album art loads only when the URL is non-empty and not the literal text
					// "null"; otherwise the default audio icon is shown.
					case 2:
						AudioCloudItemDataSt data3 = (AudioCloudItemDataSt) itemData;
						if (data3.getAudioMetadata() != null
								&& !TextUtils.isEmpty(data3.getAudioMetadata()
								.getAlbumArtUrl())
								&& !"null".equals(data3.getAudioMetadata().getAlbumArtUrl()))
						{
							String url = ((AudioCloudItemDataSt) itemData)
									.getAudioMetadata().getAlbumArtUrl();
							if (url != null) {
								loadImageFromFetcher(itemView, url);
							}
						} else {
							itemView.getThumbnailImage().setImageDrawable(
									RenlenixApplication.getAppContext()
											.getResources()
											.getDrawable(R.drawable.sb_cloud_audio));
						}
						break;
					case 10:
						FileCloudItemDataSt fileData = (FileCloudItemDataSt) itemData;
						itemView.setThumbnailResource(fileData.getIcon());
						break;

					// A YouTube thumbnail is built from the video id; a URL without an id leaves
					// the image as it was.
					case 100: {
						YoutubeLinkCloudItemDataSt youtubeItem = (YoutubeLinkCloudItemDataSt) itemData;
						if (YouTubeUtils.getVideoIdByUrl(youtubeItem
								.getYoutubeVideoMetadata().getUrl()) != null) {
							String url = YouTubeUtils
									.getVideoThumbnailUrlById(YouTubeUtils
											.getVideoIdByUrl(youtubeItem
													.getYoutubeVideoMetadata()
													.getUrl()));
							loadImageFromFetcher(itemView, url);
						}
					}
						break;
					}
				} else {
					switch (itemData.getItemTypeInt()) {
					case 10:
						FileCloudItemDataSt fileData = (FileCloudItemDataSt) itemData;
						itemView.setThumbnailResource(fileData.getIcon());
						break;
					default:
						itemView.getThumbnailImage().setImageDrawable(null);
						break;
					}
				}

				// Position, selectable flag and checked state are set on every bind because the
				// view may come from another row.
				itemView.setPosition(position);
				itemView.setSelectable(m_editMode);
				itemView.setChecked(m_selectedItems.getSelected(position));
				// Description text per type, with a generic string when the metadata has no name.
				switch (itemData.getItemTypeInt()) {
				case 1:
					ImageCloudItemDataSt imageItem = (ImageCloudItemDataSt) itemData;
					if (imageItem.getImageMetadata() != null
							&& imageItem.getImageMetadata().getOrig_name() != null) {
						itemView.setDescriptionText(imageItem
								.getImageMetadata().getOrig_name());
					} else {
						itemView.setDescriptionText(getString(R.string.generic_image_file_description));
					}
					break;
				case 3:
					VideoCloudItemDataSt videoItem = (VideoCloudItemDataSt) itemData;
					if (videoItem.getVideoMetadata() != null
							&& !TextUtils.isEmpty(videoItem.getVideoMetadata()
									.getOrig_name())) {
						itemView.setDescriptionText(videoItem
								.getVideoMetadata().getOrig_name());
					} else {
						itemView.setDescriptionText(getString(R.string.generic_video_file_description));
					}
					break;
				case 2:
					AudioCloudItemDataSt audioData = (AudioCloudItemDataSt) itemData;
					if (audioData.getAudioMetadata() != null
							&& (!TextUtils.isEmpty(audioData.getAudioMetadata()
									.getArtist()) || !TextUtils
									.isEmpty(audioData.getAudioMetadata()
											.getTitle()))) {
						// Joined as "artist - title" with an empty side left blank, so an artist
						// without title gives "Artist - ".
						String description = (!TextUtils
								.isEmpty(audioData.getAudioMetadata()
										.getArtist()) ? audioData
								.getAudioMetadata().getArtist() : "")
								+ " - "
								+ (!TextUtils.isEmpty(audioData
										.getAudioMetadata().getTitle()) ? audioData
										.getAudioMetadata().getTitle() : "");
						itemView.setDescriptionText(description);
					} else if (audioData.getAudioMetadata() != null
							&& !TextUtils.isEmpty(audioData.getAudioMetadata()
									.getOrigName())) {
						itemView.setDescriptionText(audioData
								.getAudioMetadata().getOrigName());
						itemView.getThumbnailImage().setImageDrawable(
								RenlenixApplication.getAppContext()
										.getResources()
										.getDrawable(R.drawable.sb_cloud_audio));
						itemView.setIsLoadingSpinnerShowing(false);
					} else {
						itemView.setDescriptionText(getString(R.string.generic_audio_file_description));
						itemView.getThumbnailImage().setImageDrawable(
								RenlenixApplication.getAppContext()
										.getResources()
										.getDrawable(R.drawable.sb_cloud_audio));
						itemView.setIsLoadingSpinnerShowing(false);
					}
					break;
				case 10:
					FileCloudItemDataSt fileData = (FileCloudItemDataSt) itemData;
					if (itemData != null) {
						FileCloudItemMetadataSt fileMetadata = fileData
								.getMetadata();
						if (fileMetadata != null) {
							String filename = fileMetadata.getOrigName();
							if (!TextUtils.isEmpty(filename)) {
								itemView.setDescriptionText(filename);
							} else {
								itemView.setDescriptionText(R.string.generic_cloud_iten_description);
							}
						}
					}
					break;
				case 100:
					YoutubeLinkCloudItemDataSt youtubeItem = (YoutubeLinkCloudItemDataSt) itemData;
					if (youtubeItem.getYoutubeVideoMetadata() != null
							&& youtubeItem.getYoutubeVideoMetadata().getTitle() != null) {
						itemView.setDescriptionText(youtubeItem
								.getYoutubeVideoMetadata().getTitle());
					} else {
						itemView.setDescriptionText(getString(R.string.generic_youtube_link_description));
					}
					break;
				}

				// Long clicks are offered to the activity only outside edit mode; its return value
				// decides whether the click is consumed.
				itemView.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						if (m_onItemLongClickListener != null && !m_editMode) {
							return m_onItemLongClickListener
									.onCloudItemLongClick(m_sbCode, position,
											getItem(position));
						}
						return false;
					}
				});

				itemView.setOnClickListener(CloudFragment.this);
				// Video, YouTube and audio cells show a play icon, other types do not.
				int type = (getItemType(position));
				if (type == 3
						|| type == 100
						|| type == 2) {
					itemView.setPlayIcon(true);
				} else {
					itemView.setPlayIcon(false);
				}
				view = itemView;
				break;

			// Any unknown container type falls into the list branch.
			case CONTAINER_TYPE_LIST:
			default:
				final CloudListItemView listItemView;

				if (convertView == null) {
					listItemView = new RecyclingCloudListItemView(
							parent.getContext(), itemData);
				} else {
					listItemView = (RecyclingCloudListItemView) convertView;
					listItemView.setItemData(itemData);
					// Only recycle data, don't recycle position
					listItemView.setIsLoadingSpinnerShowing(false);
				}

				if (listItemView.getThumbnailImageId() != null) {
					switch (itemData.getItemTypeInt()) {

					case 1: {
						String url = getThumbnailUrl(itemData);
						if (url != null) {
							loadImageFromFetcher(listItemView, url);
						}
					}
						break;

					case 3: {
						String url = getThumbnailUrl(itemData);
						if (url != null) {
							loadImageFromFetcher(listItemView, url);
						}
					}
						break;

					case 2:
						AudioCloudItemDataSt data3 = (AudioCloudItemDataSt) itemData;

						if (!TextUtils.isEmpty(data3.getAudioMetadata()
								.getAlbumArtUrl())
								&& !"null".equals(data3.getAudioMetadata().getAlbumArtUrl()))
						{
							String url = ((AudioCloudItemDataSt) itemData)
									.getAudioMetadata().getAlbumArtUrl();
							loadImageFromFetcher(listItemView, url);
						} else {
							listItemView.getThumbnailImage().setImageDrawable(
									RenlenixApplication.getAppContext()
											.getResources()
											.getDrawable(R.drawable.sb_cloud_audio));
						}
						break;

					case 100: {
						YoutubeLinkCloudItemDataSt youtubeItem = (YoutubeLinkCloudItemDataSt) itemData;
						if (YouTubeUtils.getVideoIdByUrl(youtubeItem
								.getYoutubeVideoMetadata().getUrl()) != null) {
							String url = YouTubeUtils
									.getVideoThumbnailUrlById(YouTubeUtils
											.getVideoIdByUrl(youtubeItem
													.getYoutubeVideoMetadata()
													.getUrl()));
							loadImageFromFetcher(listItemView, url);
						}
					}
						break;
					}
				} else { 
					listItemView.getThumbnailImage().setImageDrawable(null);
				}

				// Same per-bind reset as the grid cell.
				listItemView.setPosition(position);
				listItemView.setSelectable(m_editMode);
				listItemView.setChecked(m_selectedItems.getSelected(position));
				switch (itemData.getItemTypeInt()) {

				case 3:
					VideoCloudItemDataSt videoItem = (VideoCloudItemDataSt) itemData;
					if (videoItem.getVideoMetadata() != null
							&& !TextUtils.isEmpty(videoItem.getVideoMetadata()
									.getOrig_name())) {
						listItemView.setTitleText(videoItem.getVideoMetadata()
								.getOrig_name());
						listItemView.setDescriptionText(videoItem
								.getVideoMetadata().getDescription());
						listItemView
								.setDurationText(!TextUtils
										.isEmpty(videoItem.getVideoMetadata()
												.getPlaytime()) ? videoItem
										.getVideoMetadata().getPlaytime()
										: "--:--");
					} else {
						listItemView.setTitleText(getString(R.string.generic_video_file_description));
						listItemView.setDescriptionText("--");
						listItemView.setDurationText("--:--");
					}
					break;
				case 2:
					AudioCloudItemDataSt audioData = (AudioCloudItemDataSt) itemData;
					if (audioData.getAudioMetadata() != null
							&& (!TextUtils.isEmpty(audioData.getAudioMetadata()
									.getArtist()) || !TextUtils
									.isEmpty(audioData.getAudioMetadata()
											.getTitle()))) {
						String title = (!TextUtils
								.isEmpty(audioData.getAudioMetadata()
										.getArtist()) ? audioData
								.getAudioMetadata().getArtist() : "")
								+ " - "
								+ (!TextUtils.isEmpty(audioData
										.getAudioMetadata().getTitle()) ? audioData
										.getAudioMetadata().getTitle() : "");
						// Description built from format, size divided by 1024 and bit rate, with
						// "--" used for an empty format.
						String description = (!TextUtils
								.isEmpty(audioData.getAudioMetadata()
										.getFormat()) ? audioData
								.getAudioMetadata().getFormat() : "--")
								+ " File  "
								+ (!TextUtils.isEmpty(String
										.valueOf(audioData.getAudioMetadata()
												.getSize())) ? String
										.valueOf(audioData.getAudioMetadata()
												.getSize() / 1024) : "--")
								+ "MB "
								+ " "
								+ (!TextUtils.isEmpty(String
										.valueOf(audioData.getAudioMetadata()
												.getBitRate())) ? String
										.valueOf(audioData.getAudioMetadata()
												.getBitRate()) : "--") + "KB/s";
						listItemView.setTitleText(title);
						listItemView.setDescriptionText(description);
						listItemView
								.setDurationText(!TextUtils
										.isEmpty(audioData.getAudioMetadata()
												.getPlayTime()) ? audioData
										.getAudioMetadata().getPlayTime()
										: "--:--");
					} else if (audioData.getAudioMetadata() != null
							&& !TextUtils.isEmpty(audioData.getAudioMetadata()
									.getOrigName())) {
						listItemView.setTitleText(audioData.getAudioMetadata()
								.getOrigName());
						listItemView.setDescriptionText("-- File --MB --kB/s");
						listItemView.setDurationText("--:--");
						listItemView.getThumbnailImage().setImageDrawable(
								RenlenixApplication.getAppContext()
										.getResources()
										.getDrawable(R.drawable.sb_cloud_audio));
						listItemView.setIsLoadingSpinnerShowing(false);
					} else {
						listItemView.setTitleText(getString(R.string.generic_audio_file_description));
						listItemView.setDurationText("--:--");
						listItemView.setDescriptionText("-- File --MB --kB/s");
						listItemView.getThumbnailImage().setImageDrawable(
								RenlenixApplication.getAppContext()
										.getResources()
										.getDrawable(R.drawable.sb_cloud_audio));
						listItemView.setIsLoadingSpinnerShowing(false);
					}
					break;

				// YouTube rows fill title, description and duration from the metadata, falling
				// back to "--:--" for an empty play time.
				case 100:
					YoutubeLinkCloudItemDataSt youtubeItem = (YoutubeLinkCloudItemDataSt) itemData;
					if (youtubeItem.getYoutubeVideoMetadata() != null
							&& !TextUtils.isEmpty(youtubeItem
									.getYoutubeVideoMetadata().getTitle())) {
						listItemView.setTitleText(youtubeItem
								.getYoutubeVideoMetadata().getTitle());
						listItemView
								.setDescriptionText(youtubeItem
										.getYoutubeVideoMetadata()
										.getDescription());
						listItemView
								.setDurationText(!TextUtils
										.isEmpty(youtubeItem
												.getYoutubeVideoMetadata()
												.getPlaytime()) ? youtubeItem
										.getYoutubeVideoMetadata()
										.getPlaytime() : "--:--");
					} else if (youtubeItem.getYoutubeVideoMetadata() != null
							&& TextUtils.isEmpty(youtubeItem
									.getYoutubeVideoMetadata().getPlaytime())) {
						listItemView.setTitleText(getString(R.string.generic_youtube_link_description));
						listItemView.setDescriptionText("--");
					}
					break;
				}

				listItemView
						.setOnLongClickListener(new View.OnLongClickListener() {
							public boolean onLongClick(View v) {
								if (m_onItemLongClickListener != null
										&& !m_editMode) {
									return m_onItemLongClickListener
											.onCloudItemLongClick(m_sbCode,
													position, getItem(position));
								}
								return false;
							}
						});

				view = listItemView;

				break;
			}

			// Both cell kinds route taps to onClick, which reads the position stored on the cell.
			view.setOnClickListener(CloudFragment.this);

			return view;
		}

		/**
		 * Only MainActivity and CloudActivity provide an ImageFetcher; under any other host
		 * thumbnails are not loaded.
		 */
		private void loadImageFromFetcher(IRecyclableViewItem itemView,
				String url) {
			if (getActivity() != null
					&& (MainActivity.class.isInstance(getActivity()) || CloudActivity.class
							.isInstance(getActivity()))) {
				ImageFetcher imf = null;
				if (MainActivity.class.isInstance(getActivity())) {
					imf = ((MainActivity) getActivity()).getImageFetcher();
				} else if (CloudActivity.class.isInstance(getActivity())) {
					imf = ((CloudActivity) getActivity()).getImageFetcher();
				}
    
				if (imf != null) {
					imf.loadImage(url, itemView, 0);
				}
			}
		}

		/**
		 * An invalid position, including -1 for an md5 not found, returns false without throwing.
		 */
		public boolean removeItem(int position) {
			boolean result = false;
			try {
				m_items.remove(position);
				notifyDataSetChanged();
				result = true;
			} catch (IndexOutOfBoundsException e) {
			}
			return result;
		}

		public boolean removeItemByMd5(String md5) {
			int pos = findItemByMd5(md5);
			return removeItem(pos);
		}

		/**
		 * Case-insensitive match on md5; -1 when absent.
		 */
		public int findItemByMd5(String md5) {
			int pos = -1;
			for (int i = 0; i < getCount(); ++i) {
				if (getItem(i).getItemMd5().equalsIgnoreCase(md5)) {
					pos = i;
					break;
				}
			}
			return pos;
		}

		/**
		 * Array sized by the selection count and filled by md5 lookup in set order; an md5 no
		 * longer in the adapter leaves null at its index.
		 */
		private CloudItemDataSt[] getSelectedItems() {
			CloudItemDataSt[] result = new CloudItemDataSt[m_selectedItems.getCount()];
			String[] itemsMd5 = m_selectedItems.getMd5Array();
			for (int i = 0; i < itemsMd5.length; i++) {
				result[i] = getItemByMd5(itemsMd5[i]);
			}
			return result;
		}

		private CloudItemDataSt getItemByMd5(String md5) {
			CloudItemDataSt result = null;
			if (md5 != null) {
				for (CloudItemDataSt item : m_items) {
					if (md5.equalsIgnoreCase(item.getItemMd5())) {
						result = item;
						break;
					}
				}
			}
			return result;
		}

		public void setSelectedItem(int position, boolean value) {
			m_selectedItems.setSelected(position, value);
		}

		public boolean getSelectedItem(int position) {
			return m_selectedItems.getSelected(position);
		}

		public void toggleSelected(int position) {
			setSelectedItem(position, !getSelectedItem(position));
		}

		/**
		 * Devuelve el objeto de metadatos asociado al item indicado. Si no esta
		 * inicializado lo crea vacio, para que todos sus campos esten a 'null'.
		 * En concreto el objeto devuelto pertenecera a la clase 'XXXXMetadataSt'
		 * correspondiente al tipo de item.
		 * 
		 * @param position
		 *            Posicion del item en la lista de datos.
		 * @return El objeto de metadatos asociado al item indicado.
		 */
		public Object getOrCreateItemMetadata(int position) {
			Object metadata = null;
			switch (getItemType(position)) {
			case 10:
				FileCloudItemDataSt fileData = (FileCloudItemDataSt) getItem(position);
				if (fileData != null) {
					if (fileData.getMetadata() == null) {
						fileData.setMetadata(new FileCloudItemMetadataSt("{}"));
					}
					metadata = fileData.getMetadata();
				}
				break;

			case 1:
				ImageCloudItemDataSt imageData = (ImageCloudItemDataSt) getItem(position);
				if (imageData != null) {
					if (imageData.getImageMetadata() == null) {
						imageData.setMetadata(new ImageCloudItemMetadataSt("{}"));
					}
					metadata = imageData.getImageMetadata();
				}
				break;

			case 3:
				VideoCloudItemDataSt videoData = (VideoCloudItemDataSt) getItem(position);
				if (videoData != null) {
					if (videoData.getVideoMetadata() == null) {
						videoData.setMetadata(new VideoCloudItemMetadataSt("{}"));
					}
					metadata = videoData.getVideoMetadata();
				}
				break;

			case 2:
				AudioCloudItemDataSt audioData = (AudioCloudItemDataSt) getItem(position);
				if (audioData != null) {
					if (audioData.getAudioMetadata() == null) {
						audioData.setMetadata(new AudioCloudItemMetadataSt("{}"));
					}
					metadata = audioData.getAudioMetadata();
				}
				break;
				
			case 100:
				YoutubeLinkCloudItemDataSt ytVideoData = (YoutubeLinkCloudItemDataSt) getItem(position);
				if (ytVideoData != null) {
					if (ytVideoData.getYoutubeVideoMetadata() == null) {
						ytVideoData.setMetadata(new YoutubeLinkCloudItemMetadata( "{}"));
					}
					metadata = ytVideoData.getYoutubeVideoMetadata();
				}
				break;
			}
			return metadata;
		}

		
		@SuppressWarnings("unused")
		private String getItemTypeDescription(int position) {
			String typeDescription = null;
			switch (getItemType(position)) {
			case 10:
				FileCloudItemDataSt fileData = (FileCloudItemDataSt) getItem(position);
				FileCloudItemMetadataSt fileMetadata = fileData.getMetadata();
				String format = fileMetadata != null ? fileMetadata.getFormat() : null;
				if (format != null && !TextUtils.isEmpty( format)) {
					typeDescription = getString(R.string.file_x, format.trim().toUpperCase());
				} else {
					typeDescription = getString(R.string.file);
				}
				break;

			case 1:
				typeDescription = getString(R.string.image);
				break;

			case 3:
				typeDescription = getString(R.string.video);
				break;

			case 2:
				typeDescription = getString(R.string.audio);
				break;

			case 100:
				typeDescription = getString(R.string.youtube_video);
				break;
			}
			return typeDescription;
		}

		/**
		 * Parses the item's type string on every call.
		 */
		private int getItemType(int position) {
			return Integer.parseInt(getItem(position).getItemType());
		}

		/**
		 * Selected items in adapter order, unlike getSelectedItems, which follows the set's order.
		 */
		public ArrayList<CloudItemDataSt> getSelectedCloudItemDataStItems() {
			ArrayList<CloudItemDataSt> selectedItems = new ArrayList<CloudItemDataSt>();
			int index = 0;
			for (CloudItemDataSt item : m_items) {
				if (m_selectedItems.getSelected(index)) {
					selectedItems.add(item);
				}
				index++;
			}
			return selectedItems;
		}

		/**
		 * Positions of selected items in adapter order; an empty result disables share and delete.
		 */
		public ArrayList<Integer> getPositionSelectedCloudItemDataStItems() {
			ArrayList<Integer> selectedItems = new ArrayList<Integer>();

			for (int index = 0; index < m_items.size(); index ++) {
				if (m_selectedItems.getSelected(index)) {
					selectedItems.add(index);
				}
				
			}
			return selectedItems;
		}

	}

	// ////////////////////////////////////
	// Envio de la cloud al chat
	// ////////////////////////////////////
	public interface ICloudFragmentListener {
		/**
		 * Receives the selected cloud items converted to attachments in the share picker.
		 */
		public void selectedItemsToSend(ArrayList<AttachmentSt> itemsToSend);
	}

	/**
	 * Share picker only: asks for confirmation, then converts the selected items to attachments
	 * for the activity; nothing happens when nothing is selected.
	 */
	public void sendSelectedItems() {
		switch (m_mode) {
		case MODE_MY_CLOUD_SELECT_TO_SHARE:
			final ArrayList<CloudItemDataSt> selectedItems = m_adapter
					.getSelectedCloudItemDataStItems();
			Log.d("[SELECTED ITEMS]", "Total: " + selectedItems.size());
			if (selectedItems.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(R.string.confirm);
				builder.setMessage(R.string.confirm_send_cloud_items);
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (m_listener != null) {
										m_listener
												.selectedItemsToSend(AttachmentsManager
														.getAttachmentStArrayListFromCloudItems(selectedItems));
									}
								}
							});
				builder.setNegativeButton(android.R.string.no, null);
				builder.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the attachments as one message to each non-empty group of recipients: users, private
	 * spots, public spots. After a send, if exactly one recipient was chosen in total, offers to
	 * open that chat.
	 */
	public void shareItems(final List<String> selectedContactSbcodes,
			final List<String> selectedContactNames,
			final List<String> selectedGroupSbcodes,
			final List<String> selectedGroupNames,
			final List<String> selectedSpotSbcodes,
			final List<String> selectedSpotNames,
			final ArrayList<AttachmentSt> attachments) {

		ChatUtils.OnMessageSentListener onMessageSentListener = new ChatUtils.OnMessageSentListener() {
			
			@Override
			public void onMessageSent(int receiverCount, boolean showToast) {
				int size = selectedContactSbcodes.size()
						+ selectedGroupSbcodes.size()
						+ selectedSpotSbcodes.size();
				if (size == 1) {
					if (selectedContactSbcodes.size() == 1) {
						OpenChatDialogFragment
								.newInstance( selectedContactSbcodes.get(0),
										selectedContactNames.get(0),
										1)
								.show(getFragmentManager(), "OpenChatDialog");
					} else if (selectedGroupSbcodes.size() == 1) {
						OpenChatDialogFragment
								.newInstance( selectedGroupSbcodes.get(0),
										selectedGroupNames.get(0),
										2)
								.show(getFragmentManager(), "OpenChatDialog");
					} else if (selectedSpotSbcodes.size() == 1) {
						OpenChatDialogFragment
								.newInstance( selectedSpotSbcodes.get(0),
										selectedSpotNames.get(0),
										3)
								.show(getFragmentManager(), "OpenChatDialog");
					}
				}

				if (showToast && getActivity() != null) {
					new RenlenixToast(getActivity()).show(
							getString(R.string.cloud_items_shared),
							true);
				}
			}

		};

		// Only the first message sent shows the toast
		boolean showToast = true;
		// Immediate "sharing" toast; the "shared" toast comes from the listener for the send that
		// received the flag.
		showToast(R.string.cloud_items_sharing);
		
		if (selectedContactSbcodes != null
				&& !selectedContactSbcodes.isEmpty()) {
			// A single space is sent as the message text alongside the attachments.
			ChatUtils.sendMessageToUsers(" ", attachments,
					onMessageSentListener, showToast, Utils.stringListToArray(selectedContactSbcodes));
			showToast = false;
		}
		if (selectedGroupSbcodes != null && !selectedGroupSbcodes.isEmpty()) {
			ChatUtils.sendMessageToPrivateSpot(" ", attachments,
					onMessageSentListener, showToast, Utils.stringListToArray(selectedGroupSbcodes));
			showToast = false;
		}
		if (selectedSpotSbcodes != null && !selectedSpotSbcodes.isEmpty()) {
			ChatUtils.sendMessageToPublicSpot(" ", attachments,
					onMessageSentListener, showToast,
					Utils.stringListToArray( selectedSpotSbcodes));
		}
	}

	private boolean isOwnCloud() {
		// Both own-cloud modes count as own cloud; the spot cloud and an invalid mode do not.
		return m_mode == MODE_MY_CLOUD_MAIN || m_mode == MODE_MY_CLOUD_SELECT_TO_SHARE;
	}

	private boolean isDisplayingAllTypes() {
		return m_itemsTypeCurrentSelection == 0;
	}

	private boolean isDisplayingOnlyImages() {
		return m_itemsTypeCurrentSelection == 1;
	}

	private boolean isDisplayingOnlyNonMultimediaFiles() {
		return m_itemsTypeCurrentSelection == 10;
	}

	// ////////////////////////////////////
	// Listeners
	// ////////////////////////////////////
	public interface IOnCloudItemLongClickListener {
		/**
		 * The return value tells the cell whether the long click was consumed.
		 */
		boolean onCloudItemLongClick(final String sbCode, int position,
				final CloudItemDataSt item);
	}

	public interface IOnMultipleShareOptionClickListener {
		void onMultipleShareOptionClick(CloudItemDataSt[] selectedItems);
	}

	public interface IOnCloudUploadClickListener {
		boolean onUploadClick();
	}

	public interface IOnCloudCategoryClickListener {
		void onCloudCategoryClick(String label);
	}

	public interface IOnCloudItemSelectedListener {
		void onCloudItemSelected(int count);
	}

	public interface IOnCloudEditModeListener {
		void onCloudModeChanged(boolean isEditModeActive);
	}

	/**
	 * One listener shared by both containers, attached after the view is built and swapped out
	 * during reloads.
	 */
	private AbsListView.OnScrollListener m_scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops, cells still waiting for a thumbnail are rebound.
			if (scrollState == SCROLL_STATE_IDLE) {
				notifyDataSetChangedIfCellIsLoadingImage();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Pide mas cloud items al llegar al final de la lista
			if (totalItemCount > 0
					&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
				requestMoreCloudItems(m_itemsTypeCurrentSelection);
			}

		}
	};

	///////////////////////////////////////////////////////////////////////////
	/**
	 * AsyncTask to pull to refresh cloud view
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		private int m_type;

		GetDataTask(int type) {
			m_type = type;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (getActivity() != null && !getActivity().isFinishing() ) {
				if (m_reqStatus == CloudRequestStatus.CLOUD_REQUEST_STATUS_IDLE) {
					Log.i(TAG_STATE_CHANGED,
							"GetDataTask: status: Idle -> Refresh");
					m_reqStatus = CloudRequestStatus.CLOUD_REQUEST_STATUS_REFRESH;
					requestFreshCloudItems(m_type);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Call onRefreshComplete when the list has been refreshed.
			if( getActivity() != null && !getActivity().isFinishing()) {
				if (m_type == 1
						|| m_type == 0
						|| m_type == 10) {
					m_gridView.onRefreshComplete();
				} else {
					m_listView.onRefreshComplete();
				}
			}

		}
	}

	/**
	 * AsyncTask to load items from a JSON string
	 */
	private class LoadItemsFromJSONStringTask extends AsyncTask<Void, Void, Void> {

		private int m_type;
		private String m_JSONString;
		private CloudRequestStatus m_statusOnComplete;

		LoadItemsFromJSONStringTask(int type, String JSONString, final CloudRequestStatus statusOnComplete) {
			m_type = type;
			m_JSONString = JSONString;
			m_statusOnComplete = statusOnComplete;
		}

		/**
		 * Parsing happens off the UI thread; loadItemsData posts the adapter update itself.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				loadItemsData(m_type, m_JSONString);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG_STATE_CHANGED,
					"LoadItemsFromJSONStringTask: status: "
							+ m_reqStatus + " -> "
							+ m_statusOnComplete);
			// The state is applied even if the activity has gone, so later requests are not
			// blocked.
			m_reqStatus = m_statusOnComplete;

			if( getActivity() != null && !getActivity().isFinishing()) {
				if( m_onActionBarProgressBarListener != null)
					m_onActionBarProgressBarListener.onShowProgressSpinerActionBar(false);
			}
		}
	}

	/**
	 * AsyncTask to add items from a JSON string to the current ones
	 */
	private class AddItemsFromJSONStringTask extends AsyncTask<Void, Void, Void> {

		private int m_type;
		private String m_JSONString;
		private CloudRequestStatus m_statusOnComplete;

		AddItemsFromJSONStringTask(int type, String JSONString, final CloudRequestStatus statusOnComplete) {
			m_type = type;
			m_JSONString = JSONString;
			m_statusOnComplete = statusOnComplete;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Appends on the background thread; addItemsData posts the adapter update.
			if (getActivity() != null && !getActivity().isFinishing()) {
				addItemsData(m_type, m_JSONString);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG_STATE_CHANGED,
					"AddItemsFromJSONStringTask: status: "
							+ m_reqStatus + " -> "
							+ m_statusOnComplete);
			// Same state handling as the load task.
			m_reqStatus = m_statusOnComplete;

			if( getActivity() != null && !getActivity().isFinishing()) {
				if( m_onActionBarProgressBarListener != null)
					m_onActionBarProgressBarListener.onShowProgressSpinerActionBar(false);
			}
		}
	}

	/**
	 * Asynctask to reload items displayed to user into the adapter
	 */
	private class ReloadItemsTask extends AsyncTask<Void, Void, Void> {

		private int m_type;
		private ScrollPosition m_scrollPos;

		ReloadItemsTask(int type, ScrollPosition scrollPos) {
			m_type = type;
			m_scrollPos = scrollPos;
		}

		@Override
		protected void onPreExecute() {
			// Detaches the shared scroll listener for the type's container so setting items and
			// restoring the position cannot trigger a load-more.
			if (m_type == 1
					|| m_type == 0
					|| m_type == 10) {
				m_gridView.setOnScrollListener(null);
			} else {
				m_listView.setOnScrollListener(null);
			}
			if( m_onActionBarProgressBarListener != null)
				m_onActionBarProgressBarListener.onShowProgressSpinerActionBar(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (getActivity() != null && !getActivity().isFinishing() ) {
				// Empty cache: in the spot cloud, the picker or enterprise mode the type is marked
				// dirty first, so a server refresh always follows the database load; in the main
				// cloud only an existing dirty flag causes one.
				if (getItems(m_type).size() == 0) {
					if( m_mode == MODE_SPOT_CLOUD || m_mode == MODE_MY_CLOUD_SELECT_TO_SHARE || Properties.isEnterpriseBehaviour())
						getActivityBase().getDataBase().setCloudDirty(m_sbCode, m_type, true);
					loadItemsDataFromDatabase(m_type, m_sbCode);
					checkDirtyAndRequestCloudIfNeeded(m_type);
				} else {
					// Cached items are shown directly on the UI thread, with no database or server
					// access.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							/*
							 * Only update the adapter if the type is still the
							 * one being displayed
							 */
							if (m_type == m_itemsTypeCurrentSelection) {
							    m_adapter.setItems(getItems(m_type));
    							m_adapter.notifyDataSetInvalidated();

	    						// A negative index skips the scroll restore.
	    						if (m_scrollPos.itemIndex >= 0) {
		    						if (m_type == 1
			    							|| m_type == 0
			    							|| m_type == 10) {
            
				    					m_gridView.post(new Runnable() {
					    					public void run() {
						    					LogDebug("[ReloadItemsTask] restore (scroll position) "
						    							+ m_scrollPos.itemIndex + ":" + m_scrollPos.itemOffset
						    									+ " for type " + m_type);
                                                // Nudge the grid a few pixels after restoring the position
                                                int extraOffset = m_scrollPos.itemIndex == 0 ? 4 : 13;
                                                m_gridView.getRefreshableView().setSelection(m_scrollPos.itemIndex);
					    						m_gridView.getRefreshableView().smoothScrollBy(
					    								-m_scrollPos.itemOffset + extraOffset, 0);
					    					}
					    				});
                            
				    				} else {
					    				m_listView.post(new Runnable() {
					    					public void run() {
					    						LogDebug("[ReloadItemsTask] restore (scroll position) "
					    								+ m_scrollPos.itemIndex + ":" + m_scrollPos.itemOffset
					    								+ " for type " + m_type);
					    						((ListViewReportingSizeChange) m_listView.getRefreshableView())
					    								.setSelectionFromTop(
					    										m_scrollPos.itemIndex,
					    										m_scrollPos.itemOffset);
					    					}
					    				});
				    				}
				    			}
    						}
						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_type == 1
					|| m_type == 0
					|| m_type == 10) {
				// Reattaches the shared listener to the same container that was detached.
				m_gridView.setOnScrollListener(m_scrollListener);
			} else {
				m_listView.setOnScrollListener(m_scrollListener);
			}
			if( m_onActionBarProgressBarListener != null)
				m_onActionBarProgressBarListener.onShowProgressSpinerActionBar(false);
		}
	}

	/**
	 * Clase para guardar los items seleccionados
	 */
	private class SelectedItems {

		/**
		 * md5s of selected items; keyed by md5 so entries survive position changes.
		 */
		private Set<String> m_md5set = new HashSet<String>();

		public void reset() {
			m_md5set.clear();
		}

		/**
		 * Marca el item como seleccionado o no
		 * 
		 * @param index
		 *            : Posicion dentro del adaptador
		 * @param value
		 *            : Valor 'true'=seleccionado 'false'=no_seleccionado
		 */
		public void setSelected(int index, boolean value) {
			CloudItemDataSt item = m_adapter.getItem(index);
			// An index outside the adapter is ignored.
			if (item != null) {
				String md5 = item.getItemMd5();
				if (value) {
					m_md5set.add(md5);
				} else {
					m_md5set.remove(md5);
				}
			}
		}

		/**
		 * Resetea el contador de seleccionados
		 */
		public void resetSelectedCounter() {
			reset();
		}

		/**
		 * Comprobar si el item correspondiente a la posicion esta selecionado o
		 * no
		 * 
		 * @param index
		 *            : Posicion del item en el adaptador
		 * @return : false o true dependiendo si la posicion esta seleccionada o
		 *         no.
		 */
		public boolean getSelected(int index) {
			// An index outside the adapter counts as not selected.
			CloudItemDataSt item = m_adapter.getItem(index);
			boolean isSelected = false;
			if (item != null) {
				String md5 = item.getItemMd5();
				isSelected = m_md5set.contains(md5);
			}
			return isSelected;
		}

		/**
		 * @return contador de items seleccionados
		 */
		public int getCount() {
			return m_md5set.size();
		}

		/**
		 * Order follows the HashSet's iteration, not the adapter's order.
		 */
		public String[] getMd5Array() {
			String[] ret = new String[m_md5set.size()];
			int i = 0;

			for (String md5 : m_md5set) {
				ret[i++] = md5;
			}

			return ret;
		}
	}

	// //////////////////////////////////
	// Descarga de items a reproducir
	// //////////////////////////////////

	public enum ActionAfterDownload {
		/**
		 * What happens after a download: nothing (a saved file), open in an external app, or
		 * share.
		 */
		ACTION_NONE, ACTION_OPEN, ACTION_SHARE
	}

	public void cancelDownload() {
		// Does nothing when no download is running.
		if (m_downloadTask != null) {
			m_downloadTask.cancelDownload();
		}
	}

	/**
	 * True from the moment a download is queued until its postExecuteCallback clears the task.
	 */
	public boolean isDownloading() {
		return m_downloadTask != null;
	}

	public ActionAfterDownload getActionAfterDownload() {
		ActionAfterDownload result = m_downloadTask != null ? m_downloadTask.m_actionAfterDownload
				: null;
		return result;
	}

	public String getDownloadingItemFilename() {
		String result = m_downloadTask != null ? m_downloadTask.getFilename(): null;
		return result;
	}

	public long getDownloadingFileLength() {
		// 0 when no download is running.
		long result = m_downloadTask != null ? m_downloadTask.getFileSize() : 0;
		return result;
	}

	public int getDownloadProgress() {
		return m_downloadProgress;
	}

	public interface ICloudDownloadCallback {
		/**
		 * Called by DownloadItemTask at start, on each progress update and at the end with whether
		 * it succeeded and was not canceled.
		 */
		void onCloudItemDownloadStart(String filename, long fileSize,
				ActionAfterDownload actionAfterDownload);

		void onCloudItemDownloadProgressUpdate(int progress);

		void onCloudItemDownloadFinish(boolean success);
	}
	
	/**
	 * Where an item's file can be found: a copy in the temp directory, the server, or nowhere.
	 */
	private static class ItemInfo {
		
		public static final int FILE_LOCATION_UNDEFINED = 0;
		public static final int FILE_LOCATION_LOCAL = 1;
		public static final int FILE_LOCATION_REMOTE = 2;

		public final int fileLocation;
		public final Uri fileUri;
		
		public ItemInfo(Uri fileUri, int fileLocation) {
			this.fileUri = fileUri;
			this.fileLocation =fileLocation;
		} 
		/**
		 * Only the temp directory is searched, so a copy in the video or audio directory still
		 * counts as remote; no copy and no md5 gives UNDEFINED with a null URI.
		 */
		public static ItemInfo from (CloudItemDataSt item) {
			ItemInfo itemInfo;
			
			// Check if the file is in tmp dir
			String path = FileSystemManager.findFileInDirectories(
					FileSystemManager.getFileSystemFileName(item.getServerLocation()),
					FileSystemManager.getTmpDirectory());
			if (path != null) {
				File file = new File(path);
				Uri uri = Uri.fromFile(file);
				itemInfo = new ItemInfo(uri, FILE_LOCATION_LOCAL);
			} else { // remote path
				String md5 = item.getItemMd5();
				if (!TextUtils.isEmpty(md5)) {
					String urlString = getCloudFileUrl( md5);
					Uri uri = Uri.parse( urlString);
					itemInfo = new ItemInfo(uri, FILE_LOCATION_REMOTE);
				} else {
					itemInfo = new ItemInfo(null, FILE_LOCATION_UNDEFINED);
				}
			}
			
			return itemInfo;
		}
		public boolean isItemInDisk() {
			boolean result = fileLocation == FILE_LOCATION_LOCAL;
			return result;
		}
	}

	/**
	 * Adds to DownloadFileTask the host callbacks, the action to run afterwards, a copy into the
	 * temp directory and an optional media scan.
	 */
	private class DownloadItemTask extends DownloadFileTask {
		
		private String m_strMimeType;
		private boolean m_bScanAfterDownload;
		private ActionAfterDownload m_actionAfterDownload;
		private String m_strCopyPath;
		private String m_strFilename;
		

		public DownloadItemTask(String downloadUri, String destinationFile, String mimeType, 
				int fileSize, ActionAfterDownload actionAfterDownload, String copyTo) {
			super(downloadUri, destinationFile, fileSize);
			m_strMimeType = mimeType;
			m_actionAfterDownload = actionAfterDownload;
			m_bScanAfterDownload = false;
			m_strCopyPath = copyTo;
		}
		

		@Override
		protected void preExecuteCallback() {
			super.preExecuteCallback();
			// Progress is reset before the callback so getDownloadProgress starts at 0 for the new
			// download.
			m_downloadProgress = 0;
			if (m_downloadCallback != null) {
				m_downloadCallback.onCloudItemDownloadStart( getFilename(),
						getFileSize(), m_actionAfterDownload);
			}
		}

		@Override
		protected void updateProgressCallback(int progress) {
			super.updateProgressCallback(progress);
			if (m_downloadCallback != null) {
				// The assignment inside the call stores the progress for getDownloadProgress
				// before it is forwarded.
				m_downloadCallback.onCloudItemDownloadProgressUpdate(
						m_downloadProgress = progress);
			}
		}

		@Override
		protected void postExecuteCallback() {
			super.postExecuteCallback();

			// Cleared first so isDownloading is already false when the finish callback runs.
			m_downloadTask = null;
			m_downloadProgress = 0;
			// A canceled download counts as failed even if the transfer had completed.
			final boolean success = getSuccess() && !getCanceled();
			if (m_downloadCallback != null) {
				m_downloadCallback.onCloudItemDownloadFinish(success);
			}
			if (!success) {
				int messageId = getCanceled() ? R.string.download_canceled : R.string.download_failed;
				showToast(getString(messageId), true);
			} else {
				// Open or share happen only after success; ACTION_NONE needs nothing here.
				switch (m_actionAfterDownload) {
				case ACTION_OPEN:
					openFile();
					break;
				case ACTION_SHARE:
					shareFile();
					break;
				}
				// The copy and the media scan follow the action and do not depend on it.
				if (m_strCopyPath != null) {
					makeCopy();
				}
				if (m_bScanAfterDownload) {
					FileUtils.scanFile(getDestinationFile(),
							m_strMimeType);
				}
				
				// Only a plain download tells the user which folder received the file.
				if ( m_actionAfterDownload == ActionAfterDownload.ACTION_NONE ) {
					if (getActivity() != null) {
						// Everything before the last "/Renlenix" segment is stripped. For example,
						// "/storage/emulated/0/Renlenix/Images" is shown as "Renlenix/Images"; a
						// path without that segment is shown in full.
						final String downloadPath =	(new File( getDestinationFile()))
								.getParentFile().getAbsolutePath()
								.replaceAll(".*/(Spotbros)", "$1");
						showToast(getString(R.string.file_downloaded, downloadPath), false);
					}
				}		    		
			}
		}
		
		
		public String getFilename() {
			return m_strFilename;
		}
		
		
		public void setFilename(String filename) {
			m_strFilename = filename;
			
		}
		public void setScanAfterDownload(boolean scanAfterDownload) {
			m_bScanAfterDownload = scanAfterDownload;
		}
		
		/**
		 * Unlike the local branch of download, this catches ActivityNotFoundException instead of
		 * checking for a handler; without a MIME type nothing happens.
		 */
		private void openFile() {
			File file = new File(getDestinationFile());
			Uri fileUri = Uri.fromFile(file);
			if (!TextUtils.isEmpty(m_strMimeType)) {
				try {
					// Load by external application
					Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
					viewFileIntent.setDataAndType(fileUri, m_strMimeType);
					startActivity( viewFileIntent );
				} catch (ActivityNotFoundException e) {
					RenlenixToast.makeAndShowToast(RenlenixApplication.getAppContext(), R.string.could_not_find_application, false);
				}
			}
		}

		/**
		 * Same structure as openFile with a send intent carrying the file as a stream.
		 */
		private void shareFile() {
			File file = new File(getDestinationFile());
			Uri fileUri = Uri.fromFile(file);
			if (!TextUtils.isEmpty(m_strMimeType)) {
				try {
					// Load by external application
					Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
					shareFileIntent.setType(m_strMimeType);
					shareFileIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
					startActivity( shareFileIntent );
				} catch (ActivityNotFoundException e) {
					RenlenixToast.makeAndShowToast(RenlenixApplication.getAppContext(), R.string.could_not_find_application, false);
				}
			}
		}
		
		
		/**
		 * Runs asynchronously; postExecuteCallback goes on without waiting for it.
		 */
		private void makeCopy() {
			new CopyFileAsyncTask(getDestinationFile(), m_strCopyPath)
			.execute();
		}
	}
}
