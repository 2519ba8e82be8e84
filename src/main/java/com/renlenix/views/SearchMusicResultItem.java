/*
 * A search-result row inflated from a layout with an icon, a title line and a details line, filled
 * from a song search result. Each setter stores its value and refreshes only the views that depend
 * on it: artist and title drive the default icon and the "artist - title" line, while format, file
 * size and bit rate drive the details text. Setters return the item for chaining.
 */
package com.renlenix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlenix.api.events.SongSearchDataSt;
import com.renlenix.spotbroslib.R;

/**
 * <p>
 * Item in search results view that is used to display information about every search result.
 *
 */
public class SearchMusicResultItem extends RelativeLayout {

    private ImageView m_imageView;
    private TextView m_titleView;
    private TextView m_detailsView;

    private String m_strFormat;
    private String m_strArtistName;
    private String m_strSongTitle;
    private double m_fileSize;
    private double m_bitRate;

    public SearchMusicResultItem(Context context) {
        this(context, (AttributeSet)null);
    }

    public SearchMusicResultItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchMusicResultItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The layout is attached to this view, so the lookups below search its inflated children.
        inflate(context, R.layout.search_music_result_item, this);
        m_imageView = (ImageView)findViewById(R.id.image);
        m_titleView = (TextView)findViewById(R.id.title);
        m_detailsView = (TextView)findViewById(R.id.details);
    }

    public SearchMusicResultItem(Context context, SongSearchDataSt songData) {
        this(context);
        // Runs only after inflation, because setSongData writes straight into the child views.
        setSongData(songData);
    }

    public SearchMusicResultItem setSongData(SongSearchDataSt songData) {
        m_strArtistName = songData.getArtist();
        m_strSongTitle = songData.getTitle();
        m_strFormat = songData.getFormat();
        m_fileSize = songData.getSize();
        m_bitRate = songData.getBitrate();

        // All five fields are copied before any view is refreshed, so each update sees the
        // complete result.
        updateDefaultImage();
        updateTitle();
        updateDetails();
        return this;
    }

    //---------------------------------------
    //                 GET
    //---------------------------------------
    public boolean isSong() {
        // Counts as a song when either the artist or the title is non-empty, which also decides
        // the default icon.
        return !TextUtils.isEmpty(m_strArtistName) || !TextUtils.isEmpty(m_strSongTitle);
    }

    /**
     * Indicates whether or not this item has an artist.
     */
    public boolean hasArtist() {
        return !TextUtils.isEmpty(m_strArtistName);
    }

    /**
     * Indicates whether or not this item has a song title.
     */
    public boolean hasTitle() {
        return !TextUtils.isEmpty(m_strSongTitle);
    }

    public int getImageViewWidth() {
        // View sizes are 0 until the item has been laid out.
        return m_imageView.getWidth();
    }

    public int getImageViewHeight() {
        return m_imageView.getHeight();
    }

    /**
     * The image view's dimensions: width and height.
     *
     * @return Pair<Width, Height>
     */
    public Pair<Integer, Integer> getImageViewDimensions() {
        return new Pair<Integer, Integer>(m_imageView.getWidth(), m_imageView.getHeight());
    }

    /**
     * @param bitmap Image to show in the image view
     * @return This item, for chaining.
     */
    public SearchMusicResultItem setImageBitmap(Bitmap bitmap) {
        m_imageView.setImageBitmap(bitmap);
        return this;
    }

    public SearchMusicResultItem setImageDrawable(Drawable drawable) {
        m_imageView.setImageDrawable(drawable);
        return this;
    }

    public String getArtistName() {
        return m_strArtistName;
    }

    public SearchMusicResultItem setArtistName(String artistName) {
        m_strArtistName = artistName;
        // Artist and title both feed the icon and the title line, but not the details text.
        updateDefaultImage();
        updateTitle();
        return this;
    }

    public String getSongTitle() {
        return m_strSongTitle;
    }

    public SearchMusicResultItem setSongTitle(String songTitle) {
        m_strSongTitle = songTitle;
        updateDefaultImage();
        updateTitle();
        return this;
    }

    public String getFormat() { return m_strFormat; }

    public SearchMusicResultItem setFormat(String format) {
        m_strFormat = format;
        updateDetails();
        return this;
    }

    public double getFileSize() {
        return m_fileSize;
    }

    public SearchMusicResultItem setFileSize(int fileSize) {
        // The int argument is widened into the double field that updateDetails divides by 1024.
        m_fileSize = fileSize;
        updateDetails();
        return this;
    }

    public double getBitRate() {
        return m_bitRate;
    }

    public SearchMusicResultItem setBitRate(int bitRate) {
        m_bitRate = bitRate;
        updateDetails();
        return this;
    }

    private void updateDefaultImage() {
        // Replaces whatever image was set earlier, so calling setArtistName or setSongTitle after
        // setImageBitmap or setImageDrawable restores the default icon.
        m_imageView.setImageResource(isSong() ? R.drawable.sb_music_file : R.drawable.sb_sound_file);
    }

    private void updateTitle() {
        // Both parts are trimmed, but the separator test uses the untrimmed values, so a
        // whitespace-only artist with a title yields " - Title"; e.g. " Foo " and "Bar" give "Foo
        // - Bar", and a null artist gives just "Bar".
        StringBuilder sb = new StringBuilder(m_strArtistName != null ? m_strArtistName.trim() : "");
        if (hasArtist() && hasTitle())
            sb.append(" - ");
        if (m_strSongTitle != null)
            sb.append(m_strSongTitle.trim());
        m_titleView.setText(sb);
    }

    private void updateDetails() {
        // The resource string receives the format, the size divided by 1024 as a double (2048
        // becomes 2.0) and the bit rate truncated to an int (320.7 becomes 320), and the formatted
        // result is trimmed.
        m_detailsView.setText(getContext().getString(R.string.search_music_result_item_details,
                getFormat(), m_fileSize/1024d, (int)m_bitRate).trim());
    }
}
