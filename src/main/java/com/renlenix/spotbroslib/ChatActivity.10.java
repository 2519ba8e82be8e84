package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.adapters.chatadapter.ITaskRequester;
import com.renlenix.adapters.chatadapter.ITaskResponseListener;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.database.CustomArrayCursor;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.ChatItem;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.views.AttachmentShortcutsView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("ParserError")
public class ChatActivity extends RenlenixFragmentActivity implements
		ProfilePicObserver, ChatItemObserver, IMenuActionListener,
		IContactListListener, EmojiLayout.EmojiClickListener,
		ProcessSettings.IProcessSettingsListener, MediaRecorder.OnErrorListener,
		MediaRecorder.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		AttachmentShortcutsView.IAttachmentShortcutsListener {

	public static class ChatAsyncTasksFragment extends SherlockFragment
			implements CApiEventResponseObserver,
			LoaderManager.LoaderCallbacks<Cursor>, ITaskRequester, ImagesManager.IImagesCacheListener {

		// data members
		public ChatAdapter m_chatAdapter;
		int m_imagesDimensionLimit;

		/**
		 * task that loads the preview image of a chat attachment
		 *
		 */
		class LoadImageTask extends AsyncTask<Void, Void, Void> {
			String m_fileSystemName;
			private String m_uri;
			Bitmap m_image;
			private HttpGet m_getMethod;
			private ITaskResponseListener m_listener;

			public LoadImageTask(String uri, String fileSystemName, long size,
					ITaskResponseListener listener) {
				m_uri = uri;
				m_fileSystemName = fileSystemName;
				// If HttpGet rejects the uri, m_getMethod stays null and the network step in
				// doInBackground is skipped, so only local files are tried.
				try {
					m_getMethod = new HttpGet(uri);
				} catch (Exception e) {

				}
				m_listener = listener;
			}

			@Override
			protected Void doInBackground(Void... params) {
				// check tmp folder first
				final String tmpDirectory = FileSystemManager
						.getTmpDirectory();
				// The preview is looked up in three places, each tried only while m_image is still
				// null: the tmp folder first, then the image directory, then the network at m_uri.
				// All three decode with the same size range, and m_imagesDimensionLimit caps both
				// width and height.
				if (tmpDirectory != null
						&& FileUtils.existsFile(tmpDirectory, m_fileSystemName,
								true)) {
					String imageFile = FileUtils.getFullFileName(tmpDirectory,
							m_fileSystemName);
					m_image = ImagesManager
							.getInstance()
							.decodeToSizeInRangeAndDimensions(
									tmpDirectory + File.separator + imageFile,
									307200L,
									2097152L,
									m_imagesDimensionLimit,
									m_imagesDimensionLimit);
				}

				final String imageDirectory = FileSystemManager
						.getImageDirectory();
				if (m_image == null
						&& imageDirectory != null
						&& FileUtils.existsFile(imageDirectory, m_fileSystemName,
								true)) {
					String imageFile = FileUtils.getFullFileName(imageDirectory,
							m_fileSystemName);
					m_image = ImagesManager
							.getInstance()
							.decodeToSizeInRangeAndDimensions(
									imageDirectory + File.separator + imageFile,
									307200L,
									2097152L,
									m_imagesDimensionLimit,
									m_imagesDimensionLimit);
				}

				if (m_image == null && m_getMethod != null) {
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						client.execute(
								m_getMethod,
								new ResponseHandler() {

									@Override
									public Object handleResponse(
											HttpResponse response)
											throws ClientProtocolException,
											IOException {
										if (response != null) {
											HttpEntity entity = response
													.getEntity();
											if (entity != null) {
												InputStream inputStream = null;
												try {
													inputStream = entity
															.getContent();
													// The decoded bitmap is handed back through the
													// m_image field, not through the handler's return
													// value. The finally block closes the stream and
													// consumes the entity even when decoding throws, so
													// the client can release the connection.
													m_image = ImagesManager
															.getInstance()
															.decodeToSizeInRangeAndDimensions(
																	inputStream,
																	307200L,
																	2097152L,
																	m_imagesDimensionLimit,
																	m_imagesDimensionLimit);
												} finally {
													if (inputStream != null) {
														inputStream.close();
													}
													entity.consumeContent();
												}
											}

										}
										return null;
									}

								});
					} catch (Exception e) {

					} catch (Error err) {

					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The fragment may be detached by the time the task ends. In that case nothing is
				// reported and no views are touched.
				if (getActivity() == null || m_listener == null) {
					return;
				}
				// The listener hears about failures too: m_image is null when no source produced
				// an image.
				m_listener.imageLoaded(m_uri, m_fileSystemName, m_image);
				if (m_image != null) {
					// inspect view to check if we should add the imageView.
					final ChatActivity chatActivity = (ChatActivity) getActivity();
					final ListView lstChat = chatActivity.m_lstChat;
					ListAdapter adapter = lstChat.getAdapter();
					final int iFirstVisibleItem = lstChat
							.getFirstVisiblePosition();
					final int iLastVisibleItem = lstChat
							.getLastVisiblePosition();
					// Visible positions include header and footer rows. Those are skipped before
					// asking the adapter for a cursor row.
					for (int i = iFirstVisibleItem; i <= iLastVisibleItem; ++i) {
						if (i < lstChat.getHeaderViewsCount()
								|| i >= adapter.getCount()
										- lstChat.getFooterViewsCount()) {
							// item is header/footer
							continue;
						}
						try {
							CustomArrayCursor item = (CustomArrayCursor) adapter.getItem(i);

							// column 25 holds the attachment preview JSON
							if (item.isNull(25) == false) {
								AttachmentPreviewData attachmentPreviewData = AttachmentPreviewData
										.createFromJson(item.getString(25));
								if (attachmentPreviewData != null) {
									final String fileSystemName = getAttachmentPreviewFileName(attachmentPreviewData);
									// Rows are matched by file system name, so every visible row
									// showing this attachment gets the image, not just the first.
									if (m_fileSystemName.equals(fileSystemName)) {
										// found the item showing this attachment
										ChatItem chatItem = (ChatItem) lstChat
												.getChildAt(i - iFirstVisibleItem);
										chatItem.setAttachmentAreaImage(m_image);
										chatItem.showAttachmentArea(true);
										chatItem.showAttachmentAreaPreview();
										if (attachmentPreviewData.getType() == 3
												|| attachmentPreviewData.getType() == 100) {
											chatItem.showAttachmentAreaPlayIcon(true);
										} else {
											chatItem.showAttachmentAreaPlayIcon(false);
										}
									}
								}

							}
						} catch (ClassCastException e) {

						}
					}
				}
			}
		}

		// class that holds data used for chat
		class ChatDataSt {
			public ChatAdapter.ChatType m_currChatType;
			public String m_currentChatSBCode;

			public String m_gsMode;
			public String m_gsScope;
			public String m_gsCreatorSBCode;
			public String m_strDefaultText;
			public CharSequence m_windowTitle;
			public String m_contactCompanyId;

			public boolean isGroupOrSpot() {
				return m_currChatType == ChatAdapter.ChatType.GROUP_CHAT
						|| m_currChatType == ChatAdapter.ChatType.SPOT_CHAT;
			}

			public boolean isGSOwn() {
				// A null creator code compares unequal, so it is not treated as own.
				return RenleNixDataBaseApi.OwnSBCode
						.equals(m_gsCreatorSBCode);
			}

			public boolean isDistributionList() {
				// Only the exact string "1" counts; null gives false.
				return "1".equals(m_gsMode);
			}

			public boolean isCrossCompanyGroup() {
				// This applies only under enterprise behaviour, for group chats whose scope is
				// exactly "0".
				return (Properties.isEnterpriseBehaviour()
						&& m_currChatType == ChatAdapter.ChatType.GROUP_CHAT && "0"
							.equals(m_gsScope));
			}
			
			public boolean isContactFromOtherCompany() {
				boolean isContactFromOtherCompany = false;
				// This returns false when the fragment is detached. A null m_contactCompanyId
				// counts as a different company.
				if (Properties.isEnterpriseBehaviour()
						&& m_currChatType == ChatAdapter.ChatType.USER_TO_USER_CHAT
						&& getActivity() != null) {
					final String ownCompanyId = ((ChatActivity) getActivity()).getActivityBase().getDataBase()
							.GetOwnCompanyId();
					isContactFromOtherCompany = !ownCompanyId
							.equals(m_contactCompanyId);
				}
				return isContactFromOtherCompany;
			}

			public boolean isChatWithOtherCompanyPeople() {
				return isCrossCompanyGroup() || isContactFromOtherCompany();
			}
		}

		/**
		 * The caller calls gatherDataForScroll before swapping the adapter's data and manageScroll
		 * after. The pre-swap counts and flags recorded by the first call drive the decision made
		 * in the second.
		 */
		public class ChatListViewScrollManager {

			// fields for managing messages list
			private boolean m_bRestoring, m_bLoadMore, m_bIgnoreUnreadItem;

			private boolean m_bKeepBottomScroll;

			// class that hold the scroll position data
			private class ScrollPositionDataSt {
				private int m_scrollPosition;
				private int m_cellOffsetFromTop;

				/**
				 * A value of -1 means nothing is saved yet. Both restore methods do nothing until
				 * a save or an explicit scroll sets a position.
				 */
				public ScrollPositionDataSt() {
					m_scrollPosition = -1;
					m_cellOffsetFromTop = -1;
				}

				public void restoreScrollData(ListView lstChat) {
					if (m_scrollPosition != -1) {
						logScroll("[restoreScrollData] m_scrollPosition:"
								+ m_scrollPosition + ", count: " + lstChat.getCount());
						lstChat.setSelectionFromTop(m_scrollPosition,
								m_cellOffsetFromTop);
					}
				}

				public void restoreScrollDataWithItemsAbove(ListView lstChat,
						int numNewItemsAbove) {
					if (m_scrollPosition != -1) {
						logScroll("[restoreScrollDataWithItemsAbove] m_scrollPosition: "
								+ m_scrollPosition
								+ ", numNewItemsAbove: "
								+ numNewItemsAbove
								+ ", m_cellOffsetFromTop: "
								+ m_cellOffsetFromTop);
						// Rows inserted above shift the saved row down, so the offset keeps the
						// same row in place. For example, a saved position of 5 with 20 older rows
						// loaded selects position 25 at the same pixel offset.
						lstChat.setSelectionFromTop(m_scrollPosition
								+ numNewItemsAbove, m_cellOffsetFromTop);
					}
				}

				public void saveScrollData(ListView lstChat,
						boolean chatHeaderVisible) {
					// With exactly two list entries, the position and offset reset to 0 so the
					// list restores at the top.
					if (lstChat.getCount() == 2) {
						m_scrollPosition = 0;
						m_cellOffsetFromTop = 0;
					} else {
						boolean bChatHeaderVisible = chatHeaderVisible
								&& lstChat.getCount() >= 2;

						// Child 1 is the view at firstVisible + 1, so position and offset describe
						// the same row. When the chat header is flagged visible, that row's bottom
						// edge is stored instead of its top.
						m_scrollPosition = lstChat.getFirstVisiblePosition() + 1;
						View v = lstChat.getChildAt(1);
						if (v == null) {
							m_cellOffsetFromTop = (v == null ? 0 : v.getTop());
						} else {
							m_cellOffsetFromTop = (bChatHeaderVisible ? v
									.getBottom() : v.getTop());
						}
					}
					logScroll("[saveScrollData] scrollPosition: "
							+ m_scrollPosition + ", cellOffsetFromTop: "
							+ m_cellOffsetFromTop);
				}

				public void smoothScrollToPosition(ListView lstChat, int pos) {
					m_cellOffsetFromTop = 0;
					m_scrollPosition = pos;
					lstChat.smoothScrollToPosition(pos);
				}

				public void scrollToBottom(ListView lstChat) {
					m_cellOffsetFromTop = 0;
					// The count, one past the last index, is stored as the position, so a later
					// restore also lands at the bottom.
					m_scrollPosition = lstChat.getCount();
					lstChat.setSelection(m_scrollPosition);
				}

				public void setSelection(ListView lstChat, int pos) {
					m_cellOffsetFromTop = 0;
					m_scrollPosition = pos;
					lstChat.setSelection(pos);
				}
			}

			private boolean m_bLoadingGap = false;
			private boolean m_bUnreadVisiblePreSwap;
			private boolean m_bUnreadVisiblePostSwap;
			private ScrollPositionDataSt m_scrollPositionData = new ScrollPositionDataSt();
			private boolean m_bLastItemVisiblePreSwap;
			private int m_adapterItemNumPreSwap;
			private int m_adapterItemNumPostSwap;
			private int m_newItemsNumPostSwap;
			private int m_gapMsgNum = 0;
			private int m_lastVisibleItemIndex;

			private void logScroll(String message) {
				Log.d("ChatScroll", message);
			}

			public void restoreScroll(ListView lstChat) {
				m_scrollPositionData.restoreScrollData(lstChat);
			}

			/**
			 * Cases are checked in priority order: restoring, loading more, loading a gap, then
			 * last row visible before the swap. Otherwise nothing scrolls. The one-shot flags
			 * m_bRestoring, m_bLoadMore and m_bLoadingGap are cleared once used.
			 */
			private void scrollIfNeeded(ListView lstChat,
					boolean unreadItemVisiblePostSwap,
					int unreadItemLvPosition) {

				m_bUnreadVisiblePostSwap = unreadItemVisiblePostSwap;
				m_adapterItemNumPostSwap = m_chatAdapter.getCount();
				m_newItemsNumPostSwap = m_adapterItemNumPostSwap
						- m_adapterItemNumPreSwap;
				if (m_bRestoring) {
					if (m_bLastItemVisiblePreSwap) {
						logScroll("m_bRestoring -> scrollToBottom");
						m_lastVisibleItemIndex = lstChat.getCount();
						m_scrollPositionData.scrollToBottom(lstChat);
					} else {
						logScroll("m_bRestoring -> restoringScrolData");
						m_scrollPositionData.restoreScrollData(lstChat);
					}
					m_bRestoring = false;
				} else if (m_bLoadMore) {
					// A shrinking adapter would give a negative offset, so it is clamped to 0.
					int itemsOffset = (m_adapterItemNumPostSwap - m_adapterItemNumPreSwap);
					if (itemsOffset < 0) {
						itemsOffset = 0;
					}

					if (m_bLoadingGap) {
						m_bLoadingGap = false;
						logScroll("m_bLoadMore -> m_bLoadingGap, offset: "
								+ (itemsOffset + 1));
						m_scrollPositionData.restoreScrollDataWithItemsAbove(
								lstChat, itemsOffset + 1);
					} else {
						logScroll("m_bLoadMore, offset: " + itemsOffset);
						m_scrollPositionData.restoreScrollDataWithItemsAbove(
								lstChat, itemsOffset);
					}
					m_bLoadMore = false;
				} else if (m_bLoadingGap) {
					m_bLoadingGap = false;
					if (m_bKeepBottomScroll) {
						// m_gapMsgNum starts at the writtenMsgNum passed to setLoadingGap, so the
						// offset is one more than that. For example, 3 written messages give an
						// offset of 4.
						m_gapMsgNum++;
						logScroll("m_bLoadingGap -> m_bKeepBottomScroll, offset: "
								+ m_gapMsgNum);
						m_scrollPositionData.restoreScrollDataWithItemsAbove(
								lstChat, m_gapMsgNum);
					} else {
						logScroll("m_bLoadingGap, newer messages");
						m_scrollPositionData.restoreScrollDataWithItemsAbove(
								lstChat, 0);
					}
				} else if (m_bLastItemVisiblePreSwap) {
					if (m_bUnreadVisiblePreSwap
							|| m_bIgnoreUnreadItem) {
						if (m_newItemsNumPostSwap == 0) {
							logScroll("keep scroll, m_newItemsNumPostSwap == 0");
							m_scrollPositionData.restoreScrollData(lstChat);
						} else if (m_newItemsNumPostSwap <= 4) {
							logScroll("smoothScrollToPosition bottom, m_bUnreadVisiblePreSwap, m_newItemsNumPostSwap: "
									+ m_newItemsNumPostSwap + ", to bottom: " + lstChat.getCount());
							m_lastVisibleItemIndex = lstChat.getCount();
							m_scrollPositionData.smoothScrollToPosition(lstChat,
									lstChat.getCount());

						} else {
							logScroll("1 keep scroll, m_newItemsNumPostSwap == 0");
							m_scrollPositionData.restoreScrollData(lstChat);
						}
					} else {
						if (m_bUnreadVisiblePostSwap) {
							// A negative unread position is clamped to 0 before selecting it.
							final int unreadItemPos = unreadItemLvPosition < 0 ? 0
									: unreadItemLvPosition;
							if (m_adapterItemNumPreSwap == 0) {
								logScroll("m_bUnreadVisiblePostSwap, should scroll: "
										+ unreadItemPos);
								m_scrollPositionData.setSelection(lstChat,
										unreadItemPos);
							} else {
								logScroll("m_bUnreadVisiblePostSwap, 2 should scroll: "
										+ unreadItemPos);
								m_scrollPositionData.setSelection(lstChat,
										unreadItemPos);
							}
						} else {
							if (m_newItemsNumPostSwap == 0) {
								logScroll("2 keep scroll, m_newItemsNumPostSwap == 0");
								m_scrollPositionData.restoreScrollData(lstChat);
							} else {
								
								m_lastVisibleItemIndex = lstChat.getCount();
								// More than 10 rows away from the bottom, the list jumps instead
								// of smooth scrolling. For example, first visible 40 and count 60
								// gives 50 < 60, so it jumps.
								if ((lstChat.getFirstVisiblePosition() + 10) < (lstChat.getCount())) {
									logScroll("to bottom 4 to pos: " + (lstChat.getCount() - 2));
									m_scrollPositionData
									.scrollToBottom(lstChat);

								} else {
									logScroll("to bottom smooth smootthhh to pos: " + lstChat.getCount());
									m_scrollPositionData.smoothScrollToPosition(
											lstChat, lstChat.getCount());
								}

								
							}
						}
					}
				} else {

					logScroll("Do not scroll, !m_bLastItemVisiblePreSwap");
				}
			}

			public void manageScroll(ListView lstChat,
					boolean unreadItemVisiblePostSwap, int unreadItemLvPosition) {
				scrollIfNeeded(lstChat, unreadItemVisiblePostSwap,
						unreadItemLvPosition);
				// The post-swap state is read only after scrolling, so the next resize or swap
				// sees where the list ended up.
				gatherDataForScrollPostSwap(lstChat);
			}

			public boolean isRestoring() {
				return m_bRestoring;
			}

			public void setRestoring() {
				m_bRestoring = true;
			}

			public void setLoadingMore() {
				m_bLoadMore = true;
			}

			private void gatherDataForScrollPostSwap(ListView lstChat) {
				logScroll("[gatherDataForScrollPostSwap]");
				int lastVisPos = lstChat.getLastVisiblePosition();
				// only update when the list reports a valid last visible position
				if (lastVisPos >= 0) {
					m_lastVisibleItemIndex = lstChat.getLastVisiblePosition();
					// Reaching the adapter count with the list's last visible position counts as
					// the last item being visible.
					m_bLastItemVisiblePreSwap = (m_lastVisibleItemIndex >= m_chatAdapter.getCount());
				}
			}

			public void gatherDataForScroll(ListView lstChat,
					boolean unreadItemVisiblePreSwap) {
				m_bUnreadVisiblePreSwap = unreadItemVisiblePreSwap;
				m_adapterItemNumPreSwap = m_chatAdapter.getCount();

				// The header-visible flag is passed only while a gap load keeps the bottom scroll.
				m_scrollPositionData.saveScrollData(lstChat, (m_bLoadingGap && m_bKeepBottomScroll));

				// An empty adapter and a list with no laid-out rows are both treated as scrolled
				// to the bottom. An index of 0 marks that state.
				if (m_adapterItemNumPreSwap == 0) {
					m_bLastItemVisiblePreSwap = true;
					m_lastVisibleItemIndex = 0;

				} else {
					m_lastVisibleItemIndex = lstChat.getLastVisiblePosition();
					if (m_lastVisibleItemIndex < 0) {
						m_bLastItemVisiblePreSwap = true;
						m_lastVisibleItemIndex = 0;
					} else {
						m_bLastItemVisiblePreSwap = (m_lastVisibleItemIndex >= m_adapterItemNumPreSwap);
					}
				}

				logScroll("[gatherDataForScroll] position: "
						+ m_scrollPositionData.m_scrollPosition
						+ ", unreadVisiblePre: " + unreadItemVisiblePreSwap
						+ ", lastItemVisiblePre: " + m_bLastItemVisiblePreSwap
						+ ", itemNumPre: " + lstChat.getCount() + "lastVisiblePos: " + m_lastVisibleItemIndex);
			}

			public void onResize(ListView lstChat) {
				
				logScroll("[onResize] lastVisItemIdx: " + m_lastVisibleItemIndex
						+ ", lvCount: " + lstChat.getCount());
				// An index of 0 means no usable position was recorded, so a resize leaves the
				// scroll alone.
				if (m_lastVisibleItemIndex != 0) {
					if (m_bLastItemVisiblePreSwap) {
						logScroll("[onResize] scroll to bottom 1");
						m_scrollPositionData
						.scrollToBottom(lstChat);
					} else {
						if (m_lastVisibleItemIndex == lstChat.getCount()) {
							logScroll("[onResize] scroll to bottom");
							m_scrollPositionData
							.scrollToBottom(lstChat);

						} else {
							logScroll("[onResize] Last item is not visible, scroll so prev first visible item is visible");
							m_scrollPositionData.restoreScrollData(lstChat);
						}
					}
				}
					
			}

			public void onOptionsItemToggled(ListView lstChat, int optionsLvPos) {
				logScroll("[onOptionsItemToggled] optionsItemLvPosition: "
						+ optionsLvPos);
				// The +1 matches the row offset used in saveScrollData.
				int childIndex = optionsLvPos - lstChat
						.getFirstVisiblePosition() + 1;
				View optionsChild = lstChat.getChildAt(childIndex);
				if (optionsChild == null) {
					logScroll("[onOptionsItemToggled] FAILED TO GET CHILD ITEM! optionsPos: "
							+ optionsLvPos
							+ ", firstVisiblePos: "
							+ lstChat.getFirstVisiblePosition());
				} else {
					// A positive value means the row's bottom lies below the list's bottom.
					// Scrolling by that distance over 100 ms brings the whole row into view.
					int scroll = optionsChild.getBottom()
							- lstChat.getBottom();
					if (scroll > 0) {
						logScroll("[onOptionsItemToggled] scroll by distance: "
								+ scroll);
						lstChat.smoothScrollBy(scroll, 100);
					} else {
						logScroll("[optionsItemLvPosition] restoreScrollData 2");
						m_scrollPositionData.restoreScrollData(lstChat);
					}
				}
			}

			/**
			 * This only sets flags. They take effect on the next manageScroll call.
			 */
			public void setLoadingGap(ListView lstChat, int writtenMsgNum,
					boolean bKeepBottomScroll) {
				m_bKeepBottomScroll = bKeepBottomScroll;
				m_bLoadingGap = true;
				m_gapMsgNum = writtenMsgNum;
			}
		
		}
	}

	ListViewReportingSizeChange m_lstChat;

}
