package com.renlenix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renlenix.model.Tag;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.property.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static values only: size limits, public tag definitions, invitation texts and the file-extension
 * icon table.
 */
public class RenlenixConstants
{
	/** Compression quality for images */
	public static final int IMAGE_COMPRESSION_QUALITY = 70;

	/** Compression quality for thumbnails */
	public static final int THUMBNAIL_COMPRESSION_QUALITY = 70;
	
	
	public static final int PROFILE_PICTURE_PIXEL_SIZE = 300;
	/**
	 * 50 * 1024 = 51,200 bytes.
	 */
	public static final int PROFILE_PICTURE_XL_MAX_FILE_SIZE = 50 * 1024; // B
	/**
	 * 14 * 512 = 7,168 bytes, that is 7 KiB.
	 */
	public static final int PROFILE_PICTURE_MINI_MAX_FILE_SIZE = 14 * 512; // B


	/**
	 * 32 * 1024 = 32,768 bytes. The picture limit below is 260 * 1024 = 266,240 bytes.
	 */
	public static final long THUMBNAIL_MAX_FILE_SIZE = 32 * 1024;
	public static final long PICTURE_MAX_FILE_SIZE = 260 * 1024;
	/**
	 * These products are computed in int and only then widened to long: 50 * 1024 * 1024 =
	 * 52,428,800. A product past 2,147,483,647 would overflow before widening unless one operand
	 * is a long.
	 */
	private static final long VIDEO_MAX_FILE_SIZE = 50 * 1024 * 1024;
	private static final long AUDIO_MAX_FILE_SIZE = 50 * 1024 * 1024;
	private static final long FILE_MAX_FILE_SIZE = 50 * 1024 * 1024;

	
	public static long getMaxFileSize() {
		// The 500L keeps the product in long. That gives 500 * 1024 * 1024 = 524,288,000 bytes
		// with enterprise behaviour, otherwise 52,428,800.
		return Properties.isEnterpriseBehaviour() ? 500L * 1024 * 1024 : FILE_MAX_FILE_SIZE ;
	}

	/**
	 * Audio and video share the general file limit, so they also follow the enterprise setting.
	 */
	public static long getMaxAudioSize() {
		return getMaxFileSize();
	};

	public static long getMaxVideoSize() {
		return getMaxFileSize();
	};
	
	/** BASE URL of Google Maps API */
	public static final String MAPS_API_BASE_URI = "https://maps.googleapis.com/maps/api/staticmap?";
		
	/** Pixel size of a static map image */
	public static final String MAP_SIZE = "400x300";
	
	/** For camera readed images */
	public static final int PICTURE_MAX_SAMPLING = 4;
		
	/** For camera readed images */
	public static final int THUMBNAIL_MAX_SAMPLING = 4;
		
	/** For camera readed images */
	public static final long THUMBNAIL_MAX_SIZE_IN_MEMORY = 800 * 1024;
	
	/** For camera readed images */
	public static final long THUMBNAIL_MIN_SIZE_IN_MEMORY = 800 * 1024;
	
	/** For camera readed images */
	public static final long IMAGE_HARD_SIZE_LIMIT = 2048 * 1024;
	
	/** For camera readed images */
	public static final long IMAGE_MAX_SIZE_IN_MEMORY = 2048 * 1024;
	
	/** For camera readed images */
	public static final long IMAGE_MIN_SIZE_IN_MEMORY = 300 * 1024;
	
	/** Maximum in-memory size of a map image */
	public static final long MAP_MAX_IMAGE_SIZE_IN_MEMORY = 600 * 1024;
	
	
	/** Minimum number of recipients for the activation of free Tera promotion. */
	public static final int MIN_RECIPIENTS_TO_ACTIVATE_FREE_TB = 10;
	
	/** Discover Refetch Period in hours */
	public static int DICOVER_REFETCH_PERIOD_HOURS = 1;
	
	/** Max file size for download without Wi-Fi in bytes. Defaults to 20MBytes */ 
	public static int MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI = 20 * 1024 * 1024;
	
	/** Max file size for upload without Wi-Fi in bytes. Defaults to 20MBytes */ 
	public static int MAX_FILE_SIZE_FOR_UPLOAD_NOWIFI = 20 * 1024 * 1024;
	
	
	/**
	 * All public tags available for a RenleNix subscriber. 
	 * <p>Comment: Actually "Spot" related public tags contains a different set of attributes
	 * than the "Application" related public ones. The sort 
	 * order is tracked over each tag in different fields.
	 */
	public final static Tag[] PUBLIC_TAGS = 
	{
		new Tag("gente", R.string.tag_gente, 	new Tag.SpotTagAttributes(0, true),  	null   ),
		new Tag("foto",  R.string.tag_foto, 	new Tag.SpotTagAttributes(1, true),  	null   ),
		new Tag("tv",    R.string.tag_tv, 		new Tag.SpotTagAttributes(2, true),  	null   ),
		new Tag("music", R.string.tag_music, 	new Tag.SpotTagAttributes(3, true),  	null   ),
		new Tag("archiv",R.string.tag_archiv,   new Tag.SpotTagAttributes(4, true),  	null   ),
		new Tag("recet", R.string.tag_recet, 	new Tag.SpotTagAttributes(5, true),  	null   ),
		new Tag("humor", R.string.tag_humor,	new Tag.SpotTagAttributes(6, true),  	null   ),
        new Tag("infor", R.string.tag_infor,    new Tag.SpotTagAttributes(7, true),  	null   ),
		new Tag("salud", R.string.tag_salud,    new Tag.SpotTagAttributes(8, true),  	null   ),
		new Tag("celeb", R.string.tag_celeb,	new Tag.SpotTagAttributes(9, true),  	null   ),
		new Tag("foros", R.string.tag_foros,	new Tag.SpotTagAttributes(10, true), 	null   ),
		new Tag("games", R.string.tag_games,	new Tag.SpotTagAttributes(11, true), 	null   ),
		new Tag("compr", R.string.tag_compr,	new Tag.SpotTagAttributes(12, true), 	null   ),
		new Tag("traf",  R.string.tag_traf,		new Tag.SpotTagAttributes(13, true), 	null   ),
		new Tag("comun", R.string.tag_comun, 	new Tag.SpotTagAttributes(14, true), 	null   ),
		new Tag("deport",R.string.tag_deport, 	new Tag.SpotTagAttributes(15, true), 	null   ),
		new Tag("embassy",R.string.tag_embassy, new Tag.SpotTagAttributes(16, false), 	null   ),
		
		new Tag ("sbcom", R.string.tag_sbcom, 	null,		   new Tag.ApplicationTagAttributes(0)), 
		new Tag ("sbpro", R.string.tag_sbpro,   null,		   new Tag.ApplicationTagAttributes(1)), 
		new Tag ("sbgam", R.string.tag_sbgam,   null,          new Tag.ApplicationTagAttributes(2)),	
		new Tag ("sbnew", R.string.tag_sbnew,   null,		   new Tag.ApplicationTagAttributes(3)),
		new Tag ("sboth", R.string.tag_sboth,   null, 		   new Tag.ApplicationTagAttributes(4)),
		
	};
	
	
	/**
	 * Not part of PUBLIC_TAGS, so none of the lists or lookups in this class ever return it.
	 */
	public final static Tag DISCOVER_TAG = new Tag("DISCOVER", 0, null, null);
	
	/**
	 * Retrieves the list of public spot tags that are assignable.
	 */
	public static List<Tag> getSpotPublicTags()
	{
		// Builds a new list on each call, in PUBLIC_TAGS order. Callers may sort or change it
		// without affecting the array or other callers.
		List<Tag> tags = new ArrayList<Tag>();
		
		for (Tag tag : PUBLIC_TAGS) 
		{
			// isSpotTag is checked first because the application tags in PUBLIC_TAGS are built
			// with null spot attributes.
			if (tag.isSpotTag() && tag.spotTagAttributes.assignable) {
				tags.add(tag);
			}
		}
		
		return tags;
	}
	
	
	/**
	 * Convenience method to retrieve the list of public spot tag names.
	 */
	public static List<String> getSpotPublicTagNames()
	{
		List<String> names = new ArrayList<String>();
		for (Tag t : PUBLIC_TAGS)
			if (t.isSpotTag() && t.spotTagAttributes.assignable)
				names.add(t.name);
		
		return names;
	}
	
	
	/**
	 * Convenience method to retrieve the list of public application tag names.
	 */
	public static List<String> getApplicationPublicTagNames()
	{
		List<String> names = new ArrayList<String>();
		for (Tag t : PUBLIC_TAGS)
			if (t.isApplicationTag())
				names.add(t.name);
		
		return names;
	}
	
	
	/**
	 * Retrieves the list of public spot tags sorted by the tag description.
	 * <p>
	 * Note that this method will override the tag order within the PUBLIC_TAGS
	 * array.
	 */
	public static List<Tag> getSpotPublicTagsSortByDescription(final Context context)
	{
		List<Tag> list = getSpotPublicTags();
		// Only the fresh list is sorted; PUBLIC_TAGS keeps its order. String.compareTo compares
		// UTF-16 code units, not locale collation, so "Zoo" sorts before "apple" and accented
		// initials sort after all plain letters. The sort is stable, so equal descriptions keep
		// array order.
		Collections.sort(list, new Comparator<Tag>()
		{
			public int compare(Tag lhs, Tag rhs) {
				// Descriptions are resolved through the given context on every comparison, so the
				// order follows that context's language.
				return lhs.getDescriptionText(context).compareTo(rhs.getDescriptionText(context));
			}
		});
		
		return list;
	}
	
	
	/**
	 * Retrieves the list of public application tags.
	 */
	public static List<Tag> getApplicationPublicTags()
	{
		List<Tag> tags = new ArrayList<Tag>();
		
		for (Tag tag : PUBLIC_TAGS) {
			if (tag.isApplicationTag()) {
				tags.add(tag);
			}
		}
		
		return tags;
	}

	
	/**
	 * The match ignores case and searches only assignable spot tags. Returns null when nothing
	 * matches, including for a null name.
	 */
	public static Tag findSpotPublicTagByName(String tagName)
	{
		Tag tagToReturn = null;
		List<Tag> spotTags = getSpotPublicTags();
		
		for (Tag tag : spotTags) {
			if (tag.name.equalsIgnoreCase(tagName))
			{
				tagToReturn = tag;
				break;
			}
		}
		
		return tagToReturn;
	}
	
	
	/**
	 * Same rules as findSpotPublicTagByName, but over application tags only.
	 */
	public static Tag findApplicationTagByName(String tagName)
	{
		Tag tagToReturn = null;
		List<Tag> appTags = getApplicationPublicTags();
		
		for (Tag tag : appTags) {
			if (tag.name.equalsIgnoreCase(tagName))
			{
				tagToReturn = tag;
				break;
			}
		}
		
		return tagToReturn;
	}
	
	/**
	 * Convenience method to retrieve a spot tag description by name.
	 */
	public static String getSpotTagDescriptionByName(String tagName, Context context)
	{
		Tag tag = findSpotPublicTagByName(tagName);
		
		return tag != null ? tag.getDescriptionText(context) : null;
	}
	
	/**
	 * Convenience method to retrieve an application level tag description by name.
	 */
	public static String getApplicationTagDescriptionByName(String tagName, Context context)
	{
		Tag tag = findApplicationTagByName(tagName);
		
		return tag != null ? tag.getDescriptionText(context) : null;
	}	
	/**
	 * Convenience method to retrieve either an spot or application tag description by name.
	 */
	public static String getTagDescriptionByName(String tagName, Context context)
	{
		String desc;
		
		// Spot tags are tried first, so a name present in both sets resolves to the spot
		// description.
		if ((desc = getSpotTagDescriptionByName(tagName, context)) == null) 
			desc = getApplicationTagDescriptionByName(tagName, context);
		
		return desc;
	}
	
	
	public static String getInvitationEmailSubject(String userName)
	{
		// userName is appended as is, so a null name yields the text "null".
		return new StringBuilder()
					.append(userName)
					.append(" te invita a Renlenix")
					.toString();
	}
	
	
	public static String getInvitationEmailHTMLText(String userName, String activationCode)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<p><b>%s</b> te ha enviado una de sus 10 invitaciones para ");
		sb.append("disfrutar ahora y para siempre de 1 TB (1000 Gigas) de ");
		sb.append("almacenamiento gratis en la nube de Renlenix.</p>");
		
		sb.append("<p><a href=\"https://downloads.example/dl.php\">Descarga ");
		sb.append("Renlenix</a> antes de <b>7 d&iacute;as</b> para aprovechar ");
		sb.append("esta promoci&oacute;n.</p><br>");
		
		sb.append("<center>Tu c&oacute;digo de Activaci&oacute;n: ");
		sb.append("<h3>%s</h3><h3><a href=\"https://downloads.example/dl.php\">");
		sb.append("Activar Renlenix ahora</a></h3></center>");
		
		sb.append("<hr><p><i>(*) Un Terabyte son 1000 Gigas, es decir, 500 ");
		sb.append("veces m&aacute;s de lo que da gratis Dropbox a sus nuevos ");
		sb.append("usuarios. En un Terabyte podr&aacute;s guardar m&aacute;s de ");
		sb.append("500.000 fotos (a 6.5 megapixels) o unas 1000 pel&iacute;culas</i></p>");
		
		sb.append("<p><i>(*) Para hacer uso de esta promoci&oacute;n limitada ");
		sb.append("descarga ahora el cliente m&oacute;vil de Renlenix y ");
		sb.append("despu&eacute;s activa tu Tera en www.app-site.example utilizando ");
		sb.append("tu c&oacute;digo de activaci&oacute;n antes de 7 d&iacute;as ");
		sb.append("para aprovechar esta promoci\ufffd\ufffdn</i><br></p>");
		
		// The two %s placeholders are filled in order, userName first and then activationCode. Any
		// literal percent sign added to the text must be written %%, or formatting fails.
		return String.format(sb.toString(), userName, activationCode);
	}
	
	
	public static String getInvitationEmailPlainText(String userName, String activationCode)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("%s te ha enviado una de sus 10 invitaciones para disfrutar ");
		sb.append("ahora y para siempre de 1 TB (1000 Gigas) de almacenamiento ");
		sb.append("gratis en la nube de Renlenix.\n\n");
		
		sb.append("Descarga Renlenix (https://downloads.example/dl.php) ");
		sb.append("antes de 7 d\ufffd\ufffdas para aprovechar esta promoci\ufffd\ufffdn.\n\n");
		
		sb.append("Tu c\ufffd\ufffddigo de Activaci\ufffd\ufffdn: %s \n\n");
		
		sb.append("Activa ya Renlenix en (https://downloads.example/dl.php)");
		
		// Placeholders are filled in the same order as in the HTML variant.
		return String.format(sb.toString(), userName, activationCode);
	}
	
	
	/** File icons: extension - resource pairs */
	private static final Map<String, Integer> FILE_ICONS = new HashMap<String, Integer>();
	   
	
	/**
	 * Keys must stay lowercase, because getIcon lowercases the extension before looking it up.
	 * Keys carry no leading dot, so callers must pass "pdf", not ".pdf".
	 */
	static 
	{
		// Common file type icons
		FILE_ICONS.put("pdf", R.drawable.sb_file_pdf);
	
		
		// Document files
		FILE_ICONS.put("doc",   R.drawable.sb_file_xoffice_document);
		FILE_ICONS.put("docx",  R.drawable.sb_file_xoffice_document);
		FILE_ICONS.put("rtf",   R.drawable.sb_file_xoffice_document);
		FILE_ICONS.put("txt",   R.drawable.sb_file_xoffice_document);
		FILE_ICONS.put("pages", R.drawable.sb_file_xoffice_document);
		FILE_ICONS.put("dot",   R.drawable.sb_file_xoffice_document);

		// Open document text
		FILE_ICONS.put("odt", R.drawable.sb_file_xoffice_document);
		
		
		// Presentation files
		FILE_ICONS.put("ppt",  R.drawable.sb_file_xoffice_presentation);
		FILE_ICONS.put("pps",  R.drawable.sb_file_xoffice_presentation);
		FILE_ICONS.put("pptx", R.drawable.sb_file_xoffice_presentation);
		FILE_ICONS.put("odp",  R.drawable.sb_file_xoffice_presentation);
		FILE_ICONS.put("ots",  R.drawable.sb_file_xoffice_presentation);
		FILE_ICONS.put("key",  R.drawable.sb_file_xoffice_presentation);

		
		// Spreadsheet files
		FILE_ICONS.put("xls",     R.drawable.sb_file_xoffice_spreadsheet);
		FILE_ICONS.put("numbers", R.drawable.sb_file_xoffice_spreadsheet);
		FILE_ICONS.put("xlsx",    R.drawable.sb_file_xoffice_spreadsheet);
		FILE_ICONS.put("xlst",    R.drawable.sb_file_xoffice_spreadsheet);
		
		// Open document spreadsheet and CSV
		FILE_ICONS.put("ods", R.drawable.sb_file_xoffice_spreadsheet);
		FILE_ICONS.put("csv", R.drawable.sb_file_xoffice_spreadsheet);
		
		
		// Package files
		FILE_ICONS.put("zip",  R.drawable.sb_file_package_generic);
		FILE_ICONS.put("tar",  R.drawable.sb_file_package_generic);
		FILE_ICONS.put("gz",   R.drawable.sb_file_package_generic);
		FILE_ICONS.put("bz",   R.drawable.sb_file_package_generic);
		FILE_ICONS.put("rar",  R.drawable.sb_file_package_generic);
		FILE_ICONS.put("bzip", R.drawable.sb_file_package_generic);
	}
	
	/**
	 * Returns an icon that visually try to associate to a given file extension,
	 * or the generic file icon if the extension is empty or unknown.
	 */
	public static int getIcon(String fileExtension)
	{
		final int resId;
		
		// A null or empty extension falls back to the generic icon.
		if (TextUtils.isEmpty(fileExtension)) {
			resId = R.drawable.sb_file_generic;
		}
		else 
		{
			Integer icon = FILE_ICONS.get(fileExtension.toLowerCase());
			// Unknown extensions also get the generic icon. "PDF" finds the "pdf" entry.
			resId = icon != null ? icon : R.drawable.sb_file_generic;
		}
		
		return resId;
	}
}
