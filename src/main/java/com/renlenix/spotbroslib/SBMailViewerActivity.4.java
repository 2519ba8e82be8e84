package com.renlenix.spotbroslib;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.LoaderManager;
import com.actionbarsherlock.app.SherlockFragment;
import com.renlenix.api.events.ApplicationDataSt;
import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.SBMessageObjectSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.PrepareFileForSharingDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.Connectivity;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Metadata;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.cache.ICache;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.recycling.RecyclingSBMailViewerCellPicture;
import com.renlenix.views.sbmailviewer.SBMailViewerCellLink;
import com.renlenix.views.sbmailviewer.SBMailViewerCellMap;
import com.renlenix.views.sbmailviewer.SBMailViewerCellPicture;
import com.renlenix.views.sbmailviewer.SBMailViewerCellQuote;
import com.renlenix.views.sbmailviewer.SBMailViewerCellSubject;
import com.renlenix.views.sbmailviewer.SBMailViewerCellTitle;
import com.renlenix.views.sbmailviewer.SBMailViewerCellVideo;
import com.renlenix.views.sbmailviewer.SBMailViewerCellWrapper;
import com.renlenix.views.sbmailviewer.SBMailViewerCellYouTubeVideo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Shows one SBMail as a list of cells. Attachment state and background work live in
 * AsyncTasksFragment.
 */
public class SBMailViewerActivity extends RenlenixFragmentActivity implements ProfilePicObserver,
        SBMailViewerCellSubject.ISubjectCellListener, EmojiLayout.EmojiClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        FileTooHeavyDialogFragment.HeavyAttachmentDialogListener, PrepareFileForSharingDialogFragment.PrepareFileForSharingDialogListener {

    /**
     * Binds each attachment's cached metadata to its cell view. It starts preparation when no
     * metadata exists yet and shows a spinner while the state is 0.
     */
    private class AdapterViewFactory {

        /**
         * The video metadata and the cloud file are keyed by md5, and the thumbnail by the
         * attachment data.
         */
        private void attachVideoView(final SBMailViewerCellWrapper wrapper, final SBMessageAttachmentObjectSt attachment) {
            SBMailViewerCellVideo videoView = (SBMailViewerCellVideo) wrapper.getWrappedView();
            final String videoId = attachment.getMd5();
            final String thumbnailId = attachment.GetData();
            VideoMetadata metadata = m_asyncTaskFragment.videoMetadata.get(videoId);

            if (metadata == null) {
                videoView.showSpinner();
                m_asyncTaskFragment.prepareVideo(attachment);
            }
            else {
                // The cast unboxes, so a missing "State" entry throws. State 0 means the video is
                // still being prepared, so only the spinner is shown.
                if ((Integer) (metadata.get("State")) == 0) {
                    videoView.showSpinner();
                    videoView.showBars(false); // Video thumbnail not retrieved yet
                } else {
                    // Set thumbnail
                    if (thumbnailId != null) {
                        Bitmap thumbnailBitmap;
                        final String url = RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(thumbnailId);
                        thumbnailBitmap = m_imageFetcher.mImageCache.getBitmapFromDiskCache(url);
                        if (thumbnailBitmap != null) { // Thumbnail was in disk cache
                            videoView.setVideoThumbnail(thumbnailBitmap);
                            videoView.showVideoThubmanil();
                            videoView.showBars(true);
                        }
                        else if ((Boolean) (metadata.get(VideoMetadata.KEY_THUMBNAIL_IN_FILE_SYSTEM)) &&
                                !((Boolean) metadata.get(VideoMetadata.KEY_RELOADING_THUMBNAIL))) {
                            m_asyncTaskFragment.reloadVideoThumbnail(videoId, thumbnailId);
                            videoView.showSpinner();
                        } else {
                            videoView.setVideoThumbnail(null);
                            videoView.showVideoThubmanil();
                            videoView.showBars(true);
                        }
                    } else {
                        videoView.setVideoThumbnail(null);
                        videoView.showVideoThubmanil();
                    }

                    // Download state is -1 when idle, 100 when finished, and otherwise the
                    // progress percentage. For example, 42 shows the cancel button, 42% and the
                    // spinner, while -1 and 100 both show the download button.
                    int videoDownloadState = (Integer) (metadata.get(VideoMetadata.KEY_DOWNLOADING_VIDEO));

                    videoView.setInformation((String) metadata.get(VideoMetadata.KEY_VIDEO_DESCRIPTION));
                    if (videoDownloadState == -1 || videoDownloadState == 100) {
                        videoView.showDownloadButton();
                        videoView.setDownloadingSpinnerVisibility(false);
                    } else {
                        videoView.showCancelDownloadButton();
                        videoView.setPercentage(videoDownloadState);
                        videoView.setDownloadingSpinnerVisibility(true);
                    }
                }
            }

            // The listener is replaced on every bind, so callbacks always act on the attachment
            // bound last.
            videoView.setVideoCellListener(new SBMailViewerCellVideo.IVideoCellListener() {

                @Override
                public void playClicked() {
                    // This requires videoMetadata to hold an entry for videoId; the unboxing cast
                    // throws if the entry or its key is absent.
                    boolean video_exists_in_fileSystem = (Boolean)(m_asyncTaskFragment.videoMetadata.get(videoId).get(VideoMetadata.KEY_IN_FILE_SYSTEM));
                    String videoDir = FileSystemManager.getVideoDirectory();
                    // A size that cannot be parsed is passed on as 0.
                    long videoSize = 0;
                    try {
                        videoSize = Long.parseLong(attachment.GetSize());
                    }
                    catch (NumberFormatException e) {
                        videoSize = 0;
                    }
                    // Local playback needs both the on-disk flag and a video directory. Otherwise
                    // the video is streamed from the cloud URL built with the session id. If the
                    // on-disk name cannot be resolved, nothing is played.
                    if (video_exists_in_fileSystem && null != videoDir) {
                        String fileSystemName = FileUtils.getFullFileName(videoDir, FileSystemManager.getFileSystemFileName(videoId));
                        if (fileSystemName != null) {
                            playVideo(SBMailViewerActivity.this, videoDir+File.separator+fileSystemName, true, videoSize, RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI, attachment.getMd5(), getSupportFragmentManager());
                        }
                    }
                    else {
                        playVideo(SBMailViewerActivity.this, RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), attachment.getMd5()), false, videoSize, RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI, attachment.getMd5(), getSupportFragmentManager());
                    }
                }

                @Override
                public void downloadClicked() {
                    handleDownload(false);
                }

                @Override
                public void cancelDownloadClicked() {
                   m_asyncTaskFragment.cancelDownloadVideoTask(videoId);
                }

                // If the video is already on disk, ask before downloading it again. Cancel does
                // nothing. downloadClicked always passes false.
                private void handleDownload(final boolean bAfterDownload) {
                    final boolean video_exists_in_fileSystem = (Boolean)(m_asyncTaskFragment.videoMetadata.get(videoId).get(VideoMetadata.KEY_IN_FILE_SYSTEM));
                    if (video_exists_in_fileSystem) {
                        AlertDialog.Builder builder = new AlertDialog.Builder( SBMailViewerActivity.this );
                        builder.setTitle(R.string.video_already_exists)
                                .setMessage(R.string.video_already_exists_question)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        m_asyncTaskFragment.downloadVideo(attachment, bAfterDownload);
                                    }

                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                    else {
                        m_asyncTaskFragment.downloadVideo(attachment, bAfterDownload);
                    }
                }

                @Override
                public void addToCloudClicked() {
                    // Item type 3 matches the video type that getSubjectTextForEmptySubject maps
                    // to "video".
                    m_activityBase.getApi().AddItemToCloud(attachment.getMd5(), 3, m_asyncTaskFragment);
                }
            });
        }

        /**
         * Images load through the shared fetcher from the session-scoped cloud URL.
         */
        private void attachImageView(SBMailViewerCellWrapper wrapper, final SBMessageAttachmentObjectSt attachment) {
            RecyclingSBMailViewerCellPicture imageView = (RecyclingSBMailViewerCellPicture) wrapper.getWrappedView();
            String url = RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), attachment.getMd5());
            m_imageFetcher.loadImage(url, imageView, 1);
            imageView.setPictureCellListener(new SBMailViewerCellPicture.IPictureCellListener() {

                @Override
                public void pictureClicked() {
                    // numImages starts at -1 so that after each increment it equals the index of
                    // the picture just added. If the clicked picture is the third picture cell,
                    // numImages is 2 when its md5 matches, so the pager opens at 2. If no md5
                    // matches, the position stays 0. If md5s repeat, the last match wins.
                    int curImagePos = 0;
                    int numImages = -1;
                    int i = 0, numAttachments = m_adapter.getNumAttachments();
                    List<String> imgUrls = new ArrayList<String> ();
                    List<String> imgNames = new ArrayList<String> ();
                    for (i = 0; i < numAttachments; ++i) {
                        Object currentAttachmentObj = m_adapter.getItem(i);
                        if (! (currentAttachmentObj instanceof SBMessageAttachmentObjectSt)) {
                            continue;
                        }
                        SBMessageAttachmentObjectSt currentAttachment = (SBMessageAttachmentObjectSt)currentAttachmentObj;
                        // Type 1 is a picture attachment
                        if (currentAttachment.GetTypeInt() == 1) {
                            imgUrls.add(RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), currentAttachment.getMd5()));
                            imgNames.add(currentAttachment.getFilename());
                            numImages++;
                            if (attachment.getMd5().equals(currentAttachment.getMd5())) {
                                curImagePos = numImages;
                            }
                        }
                    }
                    
                    Intent intent = new Intent(SBMailViewerActivity.this, ImageViewerPagerActivity.class);
                    // These casts hold because both lists were created as ArrayList.
                    intent.putStringArrayListExtra("IMAGES_URL", (ArrayList<String>) imgUrls);
                    intent.putStringArrayListExtra("IMAGES_NAMES", (ArrayList<String>) imgNames);
                    intent.putExtra("IMAGE_POSITION", curImagePos);
                    SBMailViewerActivity.this.startActivity(intent);
                }

                @Override
				public void addToCloudClicked() {
                    // Item type 1 matches the picture attachment type checked in pictureClicked.
                    m_activityBase.getApi().AddItemToCloud(attachment.getMd5(), 1, m_asyncTaskFragment);
				}
            });
        }

        private void attachYoutubeView(SBMailViewerCellWrapper wrapper, final SBMessageAttachmentObjectSt attachment) {
            String data = attachment.GetData();
            attachYouTubeView(attachment, data, (SBMailViewerCellYouTubeVideo) wrapper.getWrappedView());
        }

        private void attachMapView(SBMailViewerCellWrapper wrapper, final SBMessageAttachmentObjectSt attachment) {
            final SBMailViewerCellMap mapView = (SBMailViewerCellMap) wrapper.getWrappedView();
            mapView.setMapCellListener(new SBMailViewerCellMap.IMapCellListener() {

                @Override
                public void mapClicked() {
                    // First try a geo: URI with the attachment data, an encoded query and zoom 16.
                    // If that fails, the code falls through to the web maps URL below. A failed
                    // first attempt still shows its toast before the fallback runs.
                    // UnsupportedEncodingException cannot occur in practice, because Java always
                    // supports UTF-8.
                    try {
                        String encodedAddress = URLEncoder.encode(attachment.GetData(),"UTF-8");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+attachment.GetData()+"?q="+encodedAddress+"&z=16")));
                        return;
                    } catch (ActivityNotFoundException e) {
                        showToast(getString(R.string.could_not_find_application_to_open_map));
                    } catch (UnsupportedEncodingException e) {
                        showToast(getString(R.string.msg_generic_failure_try_again));
                        e.printStackTrace();
                    }
                    try {
                        String strUri = "https://maps.google.com/maps?q=" + URLEncoder.encode(attachment.GetData(),"UTF-8");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUri)));
                        return;
                    } catch (ActivityNotFoundException e) {
                        showToast(getString(R.string.could_not_find_application_to_open_map));
                    }
                    catch (UnsupportedEncodingException e) {
                        showToast(getString(R.string.msg_generic_failure_try_again));
                        e.printStackTrace();
                    }
                }
            });
            // Location metadata is keyed by the attachment data string, so attachments with
            // identical data share one entry and one preparation.
            LocationMetadata metadata = m_asyncTaskFragment.locationMetadata.get(attachment.GetData());

            if (metadata == null) {
                mapView.showSpinner();
                m_asyncTaskFragment.prepareLocation(attachment.GetData());
            }
            else {
                if ( (Integer) (metadata.get("State")) == 0) {
                    mapView.showSpinner();
                } else {
                    Bitmap image = (Bitmap) metadata.get(LocationMetadata.KEY_IMAGE);
                    String address = (String) metadata.get(LocationMetadata.KEY_ADDRESS);
                    // Prefer the map image, then the textual address, then an error message in the
                    // address slot.
                    if (image != null) {
                        mapView.setMapImage(image);
                        mapView.showMapImage();
                    }
                    else if (address != null) {
                        mapView.setAddress(address);
                        mapView.showAddress();
                    }
                    else {
                        mapView.setAddress(getString(R.string.error_retrieving_google_map));
                        mapView.showAddress();
                    }
                }
            }
        }

        private void attachQuoteView(int position, SBMailViewerCellWrapper wrapper) {
            SBMailViewerCellQuote quote = (SBMailViewerCellQuote) wrapper.getWrappedView();
            quote.setText(m_adapter.getItemText(position));
        }

        private void attachTitleView(int position, SBMailViewerCellWrapper wrapper) {
            SBMailViewerCellTitle title = (SBMailViewerCellTitle) wrapper.getWrappedView();
            title.setText(m_adapter.getItemText(position));
        }

        private void attachLinkView(int position, SBMailViewerCellWrapper wrapper, SBMessageAttachmentObjectSt attachment) {
            final String link = m_adapter.getItemText(position).toString();
            // YouTube URLs are checked first and get the YouTube cell, whatever the attachment
            // type.
            if (YouTubeUtils.isYouTubeVideoUrl(link)) {
                attachYouTubeView(attachment, link, (SBMailViewerCellYouTubeVideo) wrapper.getWrappedView());
            }
            else if (attachment.GetTypeInt() == 200 ||
                    attachment.GetTypeInt() == 201 ||
                    attachment.GetTypeInt() == 202 ||
                    attachment.GetTypeInt() == 203) {
                SBMailViewerCellLink linkView = (SBMailViewerCellLink) wrapper.getWrappedView();
                linkView.setText(m_adapter.getItemText(position));
            }
            else {
                SBMailViewerCellLink linkView = (SBMailViewerCellLink) wrapper.getWrappedView();
                linkView.setText(m_adapter.getItemText(position));
            }
        }

        /**
         * The header shows the creator as a user or as an application, depending on
         * bIsCreatorAUser.
         */
        private void attachFirstView(int position, SBMailViewerCellWrapper wrapper) {
            SBMailViewerCellSubject subject = (SBMailViewerCellSubject) wrapper.getWrappedView();
            CharSequence name;
            Drawable profilePic;

            if (m_asyncTaskFragment.bIsCreatorAUser) {
                UserSimpleProfileDataSt user = m_adapter.getSBMail().GetFromUserData();
                name = StringUtils.toFullySpannableText(user.GetUserName() + " " + user.GetUserLastName(),
                        subject.getNameTextSize());
                profilePic = m_profilePicManager.GetProfilePic(user.GetUserSBCode(), user.GetUserProfilePicMD5(),
                        ProfilePicManager.genderToProfilePicType(user.GetUserGender()));
            }
            else {
                ApplicationDataSt app = m_adapter.getSBMail().GetFromAppData();
                name = StringUtils.toFullySpannableText(app.GetAppName(), subject.getNameTextSize());
                // An application has no gender, so "A" is passed to pick its profile picture type.
                profilePic = m_profilePicManager.GetProfilePic(app.GetAppSBCode(), app.GetAppProfilePicMD5(),
                        ProfilePicManager.genderToProfilePicType("A"));
            }
            // The option bar background depends on whether the subject is the adapter's only item.
            subject.setOptionBarBackground(m_adapter.getCount() == 1);
            subject.setName(name);
            subject.setProfilePicture(profilePic);
            // The message date must be a numeric string of milliseconds since the epoch; anything
            // else throws NumberFormatException.
            subject.setDate(new Date(Long.parseLong(m_adapter.getSBMail().GetMessageDate())));
            CharSequence subjectText = m_adapter.getItemText(position);
            // A subject that is empty or only whitespace is replaced by the type of the first
            // recognised attachment.
            if (subjectText.toString().trim().length() == 0) {
                subjectText = getSubjectTextForEmptySubject();
            }
            subject.setSubject(subjectText);
            subject.setWatchStatus(m_asyncTaskFragment.bWatchingSBMail);
            subject.setNumLikes(m_asyncTaskFragment.sbmail.GetLikes());
        }

        // Names the type of the first picture, audio, video or file attachment
        private String getSubjectTextForEmptySubject() {
            String result = "";
            ArrayList<SBMessageAttachmentObjectSt> attachments = m_asyncTaskFragment.sbmail.GetAttachments();
            for (SBMessageAttachmentObjectSt attachment : attachments) {
                // parseInt throws on a non-numeric type. Unknown types continue the loop, and the
                // break after the switch stops at the first recognised type. With no recognised
                // attachment the result stays empty.
                switch (Integer.parseInt(attachment.GetType())) {
                    case 1:
                        result = RenlenixApplication.getAppContext().getString(R.string.picture);
                        break;
                    case 3:
                    case 100:
                        result = RenlenixApplication.getAppContext().getString(R.string.video);
                        break;
                    case 2:
                        result = RenlenixApplication.getAppContext().getString(R.string.audio);
                        break;
                    case 10:
                        result = RenlenixApplication.getAppContext().getString(R.string.file);
                        break;
                    default:
                        continue;
                }
                break;
            }
            return result;
        }
    }

    private static class VideoMetadata extends AttachmentMetadata {
        public static final String KEY_IN_FILE_SYSTEM = "inFileSystem", KEY_THUMBNAIL_IN_FILE_SYSTEM = "thumbnailInFileSystem",
                KEY_VIDEO_DESCRIPTION = "videoDescription", KEY_DOWNLOADING_VIDEO = "downloadingVideo",
                KEY_RELOADING_THUMBNAIL = "reloadingThumbnail", KEY_VIDEO_SIZE = "videoSize";

        private VideoMetadata() {
            super();
        }
    }

    private static class AudioMetadata extends AttachmentMetadata {
        public static final String KEY_DOWNLOADING_AUDIO = "downloadingAudio",
                KEY_AUDIO_SIZE = "videoSize", KEY_IN_FILE_SYSTEM = "inFileSystem",
                KEY_RELOADING_THUMBNAIL = "reloadingThumbnail", KEY_THUMBNAIL_IN_FILE_SYSTEM = "thumbnailInFileSystem";


        private AudioMetadata() {
            super();
        }
    }

    private static class ImageMetadata extends Metadata {
        public static final String KEY_STATE = "State";
        public static final int STATE_LOADING = 0, STATE_NOT_LOADING = 1;

        /**
         * A new image entry starts as not loading.
         */
        ImageMetadata() {
            put(KEY_STATE, STATE_NOT_LOADING);
        }
    }

    private static class LocationMetadata extends AttachmentMetadata {
        public static final String KEY_ADDRESS = "address", KEY_IMAGE = "image";

        private LocationMetadata() {
            super();
        }
    }

    private static class FileMetadata extends AttachmentMetadata {
        public static final String KEY_DOWNLOADING_FILE = "downloadingFile",
                KEY_FILE_SIZE = "fileSize", KEY_IN_FILE_SYSTEM = "inFileSystem";

        private FileMetadata() {
            super();
        }
    }

    private SBMailAdapter m_adapter;
    /**
     * Static, so one fetcher is shared by every instance of this activity.
     */
    private static ImageFetcher m_imageFetcher;

    /**
     * This fragment holds the loaded mail, the per-attachment metadata maps and the task lists
     * that the cells read from. Its Hashtable maps synchronize each single call, but a get
     * followed by a put is not atomic.
     */
    public static class AsyncTasksFragment extends SherlockFragment
                            implements CApiEventResponseObserver, SMNotificationsObserver, ImagesManager.IImagesCacheListener {
        public SBMessageObjectSt sbmail;
        /**
         * volatile makes writes to this flag visible to other threads without locking.
         */
        volatile boolean m_bSBMailLoadFailed = false;
        boolean m_bLoadingSBMail;
        private String m_spinnerText;
        public boolean bIsCreatorAUser;
        public String creatorSBCode;
        public Map<Integer, CharSequence> messagesCache;
        /**
         * Location entries are keyed by attachment data, and video entries by attachment md5.
         */
        public Map<String, LocationMetadata> locationMetadata = new Hashtable<String, LocationMetadata>();
        public Map<String, VideoMetadata> videoMetadata = new Hashtable<String, VideoMetadata>();
        public Map<String, AudioMetadata> audioMetadata = new Hashtable<String, AudioMetadata>();
        public Map<String, ImageMetadata> imageMetadata = new Hashtable<String, ImageMetadata>();
        public Map<String, FileMetadata> fileMetadata = new Hashtable<String, FileMetadata>();
        public Set<String> userSBCodes = new HashSet<String>();
        public boolean bWatchingSBMail;
        private Connectivity m_connectivity;
        private int m_imagesDimensionLimit;
        private ICache<String, Bitmap> imagesCache;
        private ThreadPoolExecutor m_tasksExecutor;
        private List<PrepareLocationTask> m_prepareLocationTasks = new ArrayList<SBMailViewerActivity.PrepareLocationTask> ();
        private List<LoadImageTask> m_loadImageTasks = new ArrayList<SBMailViewerActivity.LoadImageTask>();
        private List<PrepareVideoTask> m_prepareVideoTasks = new ArrayList<SBMailViewerActivity.PrepareVideoTask>();
        private List<DownloadVideoTask> m_downloadVideoTasks = new ArrayList<SBMailViewerActivity.DownloadVideoTask>();
        private List<PrepareAudioTask> m_prepareAudioTasks = new ArrayList<SBMailViewerActivity.PrepareAudioTask>();
        private List<DownloadAudioTask> m_downloadAudioTasks = new ArrayList<SBMailViewerActivity.DownloadAudioTask>();
        private List<PrepareFileTask> m_prepareFileTasks = new ArrayList<SBMailViewerActivity.PrepareFileTask>();
        private List<DownloadGenericFileTask> m_downloadFileTasks = new ArrayList<SBMailViewerActivity.DownloadGenericFileTask>();
        private PrepareSBMailTask m_prepareSBMailTask;
        public ImageFetcher m_imgFetcher;
        private SBMailViewerActivity m_activity;
    }

    private ProfilePicManager m_profilePicManager;
    private AsyncTasksFragment m_asyncTaskFragment;


}
