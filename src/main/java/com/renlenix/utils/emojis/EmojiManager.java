/*
 * Maps single characters and surrogate pairs to drawable resource ids in one static table, and
 * turns matching characters in a Spannable into ImageSpans sized from a text size. The static
 * initializer fills the table once, and getSmiledText then walks a range of the text. At each
 * index it tries a one-char key before a two-char key, and it attaches a square image span unless
 * an ImageSpan already covers those chars. Ten flag sequences of two surrogate pairs each are too
 * long for that lookup, so replaceIOS6FlagCharacters first swaps each for one private-use char the
 * table knows, and putIOS6FlagCharacters swaps them back. EmojiTextWatcher links the two halves of
 * an edit: onTextChanged records where new text landed, and afterTextChanged scans only that
 * range.
 */
package com.renlenix.utils.emojis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member outside the nested watcher is static, so the class is used without an instance, and
 * the table below is the only state those members share.
 */
public class EmojiManager {
	/**
	 * Each key is text as UTF-16 chars, of length 1 or 2, and each value is the drawable resource
	 * id later passed to Resources.getDrawable. The field is static and not final, and
	 * getEmojisDrawableMap hands out this same HashMap, so a put or remove by any caller changes
	 * what every later getSmiledText call matches. HashMap is not synchronized; all writes in this
	 * file happen in the static initializer, which the JVM finishes before any thread can use the
	 * class.
	 */
	private static HashMap<String, Integer> 	EMOTICONS_UTF16 = new HashMap<String, Integer>();
	/**
	 * Multiplier on the text size for both sides of the emoji bounds, used by the two
	 * getSmiledText overloads that take no factor. With textSize 20 the image is 32 by 32; with
	 * textSize 13 the product is 20.8, which the int cast truncates to 20.
	 */
	private static final float EMOJI_RESIZE_FACTOR = 1.6f;
	
	static {
		// Two-char keys like this one are UTF-16 surrogate pairs for a code point above U+FFFF.
		// getSmiledText finds them only through its substring(i, i + 2) branch, which runs after
		// the single-char lookup fails at index i.
		EMOTICONS_UTF16.put ("\uD83D\uDE04", R.drawable.em_1f604);
		EMOTICONS_UTF16.put ("\uD83D\uDE03", R.drawable.em_1f603);
		// Insertion order has no effect, because HashMap keeps no order and lookup is by exact
		// key, so entries can be added anywhere in this block.
		EMOTICONS_UTF16.put ("\uD83D\uDE00", R.drawable.em_1f600);
		EMOTICONS_UTF16.put ("\uD83D\uDE0A", R.drawable.em_1f60a);
		// One-char keys such as this are tested first at each index, so a one-char key equal to
		// the leading char of a pair key would win and leave the pair unmatched. In this table
		// every pair key begins with a high surrogate and no one-char key is a surrogate, so the
		// two kinds do not collide.
		EMOTICONS_UTF16.put ("\u263A", R.drawable.em_263a);
		EMOTICONS_UTF16.put ("\uD83D\uDE09", R.drawable.em_1f609);
		EMOTICONS_UTF16.put ("\uD83D\uDE0D", R.drawable.em_1f60d);
		EMOTICONS_UTF16.put ("\uD83D\uDE18", R.drawable.em_1f618);
		EMOTICONS_UTF16.put ("\uD83D\uDE1A", R.drawable.em_1f61a);
		EMOTICONS_UTF16.put ("\uD83D\uDE17", R.drawable.em_1f617);
		EMOTICONS_UTF16.put ("\uD83D\uDE19", R.drawable.em_1f619);
		EMOTICONS_UTF16.put ("\uD83D\uDE1C", R.drawable.em_1f61c);
		EMOTICONS_UTF16.put ("\uD83D\uDE1D", R.drawable.em_1f61d);
		EMOTICONS_UTF16.put ("\uD83D\uDE1B", R.drawable.em_1f61b);
		EMOTICONS_UTF16.put ("\uD83D\uDE33", R.drawable.em_1f633);
		EMOTICONS_UTF16.put ("\uD83D\uDE01", R.drawable.em_1f601);
		EMOTICONS_UTF16.put ("\uD83D\uDE14", R.drawable.em_1f614);
		EMOTICONS_UTF16.put ("\uD83D\uDE0C", R.drawable.em_1f60c);
		EMOTICONS_UTF16.put ("\uD83D\uDE12", R.drawable.em_1f612);
		EMOTICONS_UTF16.put ("\uD83D\uDE1E", R.drawable.em_1f61e);
		EMOTICONS_UTF16.put ("\uD83D\uDE23", R.drawable.em_1f623);
		EMOTICONS_UTF16.put ("\uD83D\uDE22", R.drawable.em_1f622);
		EMOTICONS_UTF16.put ("\uD83D\uDE02", R.drawable.em_1f602);
		EMOTICONS_UTF16.put ("\uD83D\uDE2D", R.drawable.em_1f62d);
		EMOTICONS_UTF16.put ("\uD83D\uDE2A", R.drawable.em_1f62a);
		EMOTICONS_UTF16.put ("\uD83D\uDE25", R.drawable.em_1f625);
		EMOTICONS_UTF16.put ("\uD83D\uDE30", R.drawable.em_1f630);
		EMOTICONS_UTF16.put ("\uD83D\uDE05", R.drawable.em_1f605);
		EMOTICONS_UTF16.put ("\uD83D\uDE13", R.drawable.em_1f613);
		EMOTICONS_UTF16.put ("\uD83D\uDE29", R.drawable.em_1f629);
		EMOTICONS_UTF16.put ("\uD83D\uDE2B", R.drawable.em_1f62b);
		EMOTICONS_UTF16.put ("\uD83D\uDE28", R.drawable.em_1f628);
		EMOTICONS_UTF16.put ("\uD83D\uDE31", R.drawable.em_1f631);
		EMOTICONS_UTF16.put ("\uD83D\uDE20", R.drawable.em_1f620);
		EMOTICONS_UTF16.put ("\uD83D\uDE21", R.drawable.em_1f621);
		EMOTICONS_UTF16.put ("\uD83D\uDE24", R.drawable.em_1f624);
		EMOTICONS_UTF16.put ("\uD83D\uDE16", R.drawable.em_1f616);
		EMOTICONS_UTF16.put ("\uD83D\uDE06", R.drawable.em_1f606);
		EMOTICONS_UTF16.put ("\uD83D\uDE0B", R.drawable.em_1f60b);
		EMOTICONS_UTF16.put ("\uD83D\uDE37", R.drawable.em_1f637);
		EMOTICONS_UTF16.put ("\uD83D\uDE0E", R.drawable.em_1f60e);
		EMOTICONS_UTF16.put ("\uD83D\uDE34", R.drawable.em_1f634);
		EMOTICONS_UTF16.put ("\uD83D\uDE35", R.drawable.em_1f635);
		EMOTICONS_UTF16.put ("\uD83D\uDE32", R.drawable.em_1f632);
		EMOTICONS_UTF16.put ("\uD83D\uDE1F", R.drawable.em_1f61f);
		EMOTICONS_UTF16.put ("\uD83D\uDE26", R.drawable.em_1f626);
		EMOTICONS_UTF16.put ("\uD83D\uDE27", R.drawable.em_1f627);
		EMOTICONS_UTF16.put ("\uD83D\uDE08", R.drawable.em_1f608);
		EMOTICONS_UTF16.put ("\uD83D\uDC7F", R.drawable.em_1f47f);
		EMOTICONS_UTF16.put ("\uD83D\uDE2E", R.drawable.em_1f62e);
		EMOTICONS_UTF16.put ("\uD83D\uDE2C", R.drawable.em_1f62c);
		EMOTICONS_UTF16.put ("\uD83D\uDE10", R.drawable.em_1f610);
		EMOTICONS_UTF16.put ("\uD83D\uDE15", R.drawable.em_1f615);
		EMOTICONS_UTF16.put ("\uD83D\uDE2F", R.drawable.em_1f62f);
		EMOTICONS_UTF16.put ("\uD83D\uDE36", R.drawable.em_1f636);
		EMOTICONS_UTF16.put ("\uD83D\uDE07", R.drawable.em_1f607);
		EMOTICONS_UTF16.put ("\uD83D\uDE0F", R.drawable.em_1f60f);
		EMOTICONS_UTF16.put ("\uD83D\uDE11", R.drawable.em_1f611);
		EMOTICONS_UTF16.put ("\uD83D\uDC72", R.drawable.em_1f472);
		EMOTICONS_UTF16.put ("\uD83D\uDC73", R.drawable.em_1f473);
		EMOTICONS_UTF16.put ("\uD83D\uDC6E", R.drawable.em_1f46e);
		EMOTICONS_UTF16.put ("\uD83D\uDC77", R.drawable.em_1f477);
		EMOTICONS_UTF16.put ("\uD83D\uDC82", R.drawable.em_1f482);
		EMOTICONS_UTF16.put ("\uD83D\uDC76", R.drawable.em_1f476);
		EMOTICONS_UTF16.put ("\uD83D\uDC66", R.drawable.em_1f466);
		EMOTICONS_UTF16.put ("\uD83D\uDC67", R.drawable.em_1f467);
		EMOTICONS_UTF16.put ("\uD83D\uDC68", R.drawable.em_1f468);
		EMOTICONS_UTF16.put ("\uD83D\uDC69", R.drawable.em_1f469);
		EMOTICONS_UTF16.put ("\uD83D\uDC74", R.drawable.em_1f474);
		EMOTICONS_UTF16.put ("\uD83D\uDC75", R.drawable.em_1f475);
		EMOTICONS_UTF16.put ("\uD83D\uDC71", R.drawable.em_1f471);
		EMOTICONS_UTF16.put ("\uD83D\uDC7C", R.drawable.em_1f47c);
		EMOTICONS_UTF16.put ("\uD83D\uDC78", R.drawable.em_1f478);
		EMOTICONS_UTF16.put ("\uD83D\uDE3A", R.drawable.em_1f63a);
		EMOTICONS_UTF16.put ("\uD83D\uDE38", R.drawable.em_1f638);
		EMOTICONS_UTF16.put ("\uD83D\uDE3B", R.drawable.em_1f63b);
		EMOTICONS_UTF16.put ("\uD83D\uDE3D", R.drawable.em_1f63d);
		EMOTICONS_UTF16.put ("\uD83D\uDE3C", R.drawable.em_1f63c);		
		EMOTICONS_UTF16.put ("\uD83D\uDE40", R.drawable.em_1f640);
		EMOTICONS_UTF16.put ("\uD83D\uDE3F", R.drawable.em_1f63f);
		EMOTICONS_UTF16.put ("\uD83D\uDE39", R.drawable.em_1f639);
		EMOTICONS_UTF16.put ("\uD83D\uDE3E", R.drawable.em_1f63e);
		EMOTICONS_UTF16.put ("\uD83D\uDC79", R.drawable.em_1f479);
		EMOTICONS_UTF16.put ("\uD83D\uDC7A", R.drawable.em_1f47a);
		EMOTICONS_UTF16.put ("\uD83D\uDE48", R.drawable.em_1f648);		
		EMOTICONS_UTF16.put ("\uD83D\uDE49", R.drawable.em_1f649);
		EMOTICONS_UTF16.put ("\uD83D\uDE4A", R.drawable.em_1f64a);
		EMOTICONS_UTF16.put ("\uD83D\uDC80", R.drawable.em_1f480);		
		EMOTICONS_UTF16.put ("\uD83D\uDC7D", R.drawable.em_1f47d);
		EMOTICONS_UTF16.put ("\uD83D\uDCA9", R.drawable.em_1f4a9);
		EMOTICONS_UTF16.put ("\uD83D\uDD25", R.drawable.em_1f525);
		EMOTICONS_UTF16.put ("\u2728", R.drawable.em_2728);
		EMOTICONS_UTF16.put ("\uD83C\uDF1F", R.drawable.em_1f31f);
		EMOTICONS_UTF16.put ("\uD83D\uDCAB", R.drawable.em_1f4ab);
		EMOTICONS_UTF16.put ("\uD83D\uDCA5", R.drawable.em_1f4a5);
		EMOTICONS_UTF16.put ("\uD83D\uDCA2", R.drawable.em_1f4a2);		
		EMOTICONS_UTF16.put ("\uD83D\uDCA6", R.drawable.em_1f4a6);
		EMOTICONS_UTF16.put ("\uD83D\uDCA7", R.drawable.em_1f4a7);
		EMOTICONS_UTF16.put ("\uD83D\uDCA4", R.drawable.em_1f4a4);
		EMOTICONS_UTF16.put ("\uD83D\uDCA8", R.drawable.em_1f4a8);
		EMOTICONS_UTF16.put ("\uD83D\uDC42", R.drawable.em_1f442);
		EMOTICONS_UTF16.put ("\uD83D\uDC40", R.drawable.em_1f440);
		EMOTICONS_UTF16.put ("\uD83D\uDC43", R.drawable.em_1f443);
		EMOTICONS_UTF16.put ("\uD83D\uDC45", R.drawable.em_1f445);
		EMOTICONS_UTF16.put ("\uD83D\uDC44", R.drawable.em_1f444);
		EMOTICONS_UTF16.put ("\uD83D\uDC4D", R.drawable.em_1f44d);
		EMOTICONS_UTF16.put ("\uD83D\uDC4E", R.drawable.em_1f44e);
		EMOTICONS_UTF16.put ("\uD83D\uDC4C", R.drawable.em_1f44c);		
		EMOTICONS_UTF16.put ("\uD83D\uDC4A", R.drawable.em_1f44a);
		EMOTICONS_UTF16.put ("\u270A", R.drawable.em_270a);		
		EMOTICONS_UTF16.put ("\u270C", R.drawable.em_270c);		
		EMOTICONS_UTF16.put ("\uD83D\uDC4B", R.drawable.em_1f44b);
		EMOTICONS_UTF16.put ("\u270B", R.drawable.em_270b);		
		EMOTICONS_UTF16.put ("\uD83D\uDC50", R.drawable.em_1f450);		
		EMOTICONS_UTF16.put ("\uD83D\uDC46", R.drawable.em_1f446);
		EMOTICONS_UTF16.put ("\uD83D\uDC47", R.drawable.em_1f447);
		EMOTICONS_UTF16.put ("\uD83D\uDC49", R.drawable.em_1f449);
		EMOTICONS_UTF16.put ("\uD83D\uDC48", R.drawable.em_1f448);
		EMOTICONS_UTF16.put ("\uD83D\uDE4C", R.drawable.em_1f64c);		
		EMOTICONS_UTF16.put ("\uD83D\uDE4F", R.drawable.em_1f64f);		
		EMOTICONS_UTF16.put ("\u261D", R.drawable.em_261d);		
		EMOTICONS_UTF16.put ("\uD83D\uDC4F", R.drawable.em_1f44f);		
		EMOTICONS_UTF16.put ("\uD83D\uDCAA", R.drawable.em_1f4aa);
		EMOTICONS_UTF16.put ("\uD83D\uDEB6", R.drawable.em_1f6b6);
		EMOTICONS_UTF16.put ("\uD83C\uDFC3", R.drawable.em_1f3c3);
		EMOTICONS_UTF16.put ("\uD83D\uDC83", R.drawable.em_1f483);
		EMOTICONS_UTF16.put ("\uD83D\uDC6B", R.drawable.em_1f46b);
		EMOTICONS_UTF16.put ("\uD83D\uDC6A", R.drawable.em_1f46a);
		EMOTICONS_UTF16.put ("\uD83D\uDC6C", R.drawable.em_1f46c);
		EMOTICONS_UTF16.put ("\uD83D\uDC6D", R.drawable.em_1f46d);		
		EMOTICONS_UTF16.put ("\uD83D\uDC8F", R.drawable.em_1f48f);
		EMOTICONS_UTF16.put ("\uD83D\uDC91", R.drawable.em_1f491);		
		EMOTICONS_UTF16.put ("\uD83D\uDC6F", R.drawable.em_1f46f);		
		EMOTICONS_UTF16.put ("\uD83D\uDE46", R.drawable.em_1f646);
		EMOTICONS_UTF16.put ("\uD83D\uDE45", R.drawable.em_1f645);		
		EMOTICONS_UTF16.put ("\uD83D\uDC81", R.drawable.em_1f481);		
		EMOTICONS_UTF16.put ("\uD83D\uDE4B", R.drawable.em_1f64b);		
		EMOTICONS_UTF16.put ("\uD83D\uDC86", R.drawable.em_1f486);		
		EMOTICONS_UTF16.put ("\uD83D\uDC87", R.drawable.em_1f487);		
		EMOTICONS_UTF16.put ("\uD83D\uDC85", R.drawable.em_1f485);		
		EMOTICONS_UTF16.put ("\uD83D\uDC70", R.drawable.em_1f470);		
		EMOTICONS_UTF16.put ("\uD83D\uDE4E", R.drawable.em_1f64e);		
		EMOTICONS_UTF16.put ("\uD83D\uDE4D", R.drawable.em_1f64d);		
		EMOTICONS_UTF16.put ("\uD83D\uDE47", R.drawable.em_1f647);		
		EMOTICONS_UTF16.put ("\uD83C\uDFA9", R.drawable.em_1f3a9);		
		EMOTICONS_UTF16.put ("\uD83D\uDC51", R.drawable.em_1f451);
		EMOTICONS_UTF16.put ("\uD83D\uDC52", R.drawable.em_1f452);		
		EMOTICONS_UTF16.put ("\uD83D\uDC5E", R.drawable.em_1f45e);		
		EMOTICONS_UTF16.put ("\uD83D\uDC61", R.drawable.em_1f461);		
		EMOTICONS_UTF16.put ("\uD83D\uDC60", R.drawable.em_1f460);		
		EMOTICONS_UTF16.put ("\uD83D\uDC62", R.drawable.em_1f462);	
		EMOTICONS_UTF16.put ("\uD83D\uDC55", R.drawable.em_1f455);		
		EMOTICONS_UTF16.put ("\uD83D\uDC54", R.drawable.em_1f454);		
		EMOTICONS_UTF16.put ("\uD83D\uDC5A", R.drawable.em_1f45a);		
		EMOTICONS_UTF16.put ("\uD83D\uDC57", R.drawable.em_1f457);		
		EMOTICONS_UTF16.put ("\uD83C\uDFBD", R.drawable.em_1f3bd);		
		EMOTICONS_UTF16.put ("\uD83D\uDC56", R.drawable.em_1f456);		
		EMOTICONS_UTF16.put ("\uD83D\uDC58", R.drawable.em_1f458);		
		EMOTICONS_UTF16.put ("\uD83D\uDC59", R.drawable.em_1f459);	
		EMOTICONS_UTF16.put ("\uD83D\uDCBC", R.drawable.em_1f4bc);		
		EMOTICONS_UTF16.put ("\uD83D\uDC5C", R.drawable.em_1f45c);		
		EMOTICONS_UTF16.put ("\uD83D\uDC5D", R.drawable.em_1f45d);		
		EMOTICONS_UTF16.put ("\uD83D\uDC5B", R.drawable.em_1f45b);		
		EMOTICONS_UTF16.put ("\uD83D\uDC53", R.drawable.em_1f453);	
		EMOTICONS_UTF16.put ("\uD83C\uDF80", R.drawable.em_1f380);		
		EMOTICONS_UTF16.put ("\uD83C\uDF02", R.drawable.em_1f302);		
		EMOTICONS_UTF16.put ("\uD83D\uDC84", R.drawable.em_1f484);		
		EMOTICONS_UTF16.put ("\uD83D\uDC9B", R.drawable.em_1f49b);
		EMOTICONS_UTF16.put ("\uD83D\uDC99", R.drawable.em_1f499);		
		EMOTICONS_UTF16.put ("\uD83D\uDC9C", R.drawable.em_1f49c);
		EMOTICONS_UTF16.put ("\uD83D\uDC9A", R.drawable.em_1f49a);		
		EMOTICONS_UTF16.put ("\u2764", R.drawable.em_2764);
		
		EMOTICONS_UTF16.put ("\uD83D\uDC94", R.drawable.em_1f494);
		EMOTICONS_UTF16.put ("\uD83D\uDC97", R.drawable.em_1f497);
		EMOTICONS_UTF16.put ("\uD83D\uDC95", R.drawable.em_1f495);
		EMOTICONS_UTF16.put ("\uD83D\uDC96", R.drawable.em_1f496);		
		EMOTICONS_UTF16.put ("\uD83D\uDC9E", R.drawable.em_1f49e);		
		EMOTICONS_UTF16.put ("\uD83D\uDC98", R.drawable.em_1f498);		
		EMOTICONS_UTF16.put ("\uD83D\uDC8C", R.drawable.em_1f48c);		
		EMOTICONS_UTF16.put ("\uD83D\uDC8B", R.drawable.em_1f48b);		
		EMOTICONS_UTF16.put ("\uD83D\uDC8D", R.drawable.em_1f48d);		
		EMOTICONS_UTF16.put ("\uD83D\uDC8E", R.drawable.em_1f48e);		
		EMOTICONS_UTF16.put ("\uD83D\uDC64", R.drawable.em_1f464);
		EMOTICONS_UTF16.put ("\uD83D\uDC65", R.drawable.em_1f465);		
		EMOTICONS_UTF16.put ("\uD83D\uDCAC", R.drawable.em_1f4ac);		
		EMOTICONS_UTF16.put ("\uD83D\uDC63", R.drawable.em_1f463);		
		EMOTICONS_UTF16.put ("\uD83D\uDCAD", R.drawable.em_1f4ad);		
		EMOTICONS_UTF16.put ("\uD83D\uDC36", R.drawable.em_1f436);		
		EMOTICONS_UTF16.put ("\uD83D\uDC3A", R.drawable.em_1f43a);		
		// This key is put twice with the same id. HashMap.put on an existing key replaces its
		// value, so the second call leaves the entry as it was and the map holds one entry for
		// this key.
		EMOTICONS_UTF16.put ("\uD83D\uDC31", R.drawable.em_1f431);	
		EMOTICONS_UTF16.put ("\uD83D\uDC31", R.drawable.em_1f431);	
		EMOTICONS_UTF16.put ("\uD83D\uDC39", R.drawable.em_1f439);		
		EMOTICONS_UTF16.put ("\uD83D\uDC30", R.drawable.em_1f430);
		EMOTICONS_UTF16.put ("\uD83D\uDC38", R.drawable.em_1f438);		
		EMOTICONS_UTF16.put ("\uD83D\uDC2F", R.drawable.em_1f42f);
		EMOTICONS_UTF16.put ("\uD83D\uDC28", R.drawable.em_1f428);
		EMOTICONS_UTF16.put ("\uD83D\uDC2D", R.drawable.em_1f42d);		
		EMOTICONS_UTF16.put ("\uD83D\uDC3B", R.drawable.em_1f43b);		
		EMOTICONS_UTF16.put ("\uD83D\uDC37", R.drawable.em_1f437);
		EMOTICONS_UTF16.put ("\uD83D\uDC3D", R.drawable.em_1f43d);
		EMOTICONS_UTF16.put ("\uD83D\uDC2E", R.drawable.em_1f42e);		
		EMOTICONS_UTF16.put ("\uD83D\uDC17", R.drawable.em_1f417);		
		EMOTICONS_UTF16.put ("\uD83D\uDC35", R.drawable.em_1f435);		
		EMOTICONS_UTF16.put ("\uD83D\uDC12", R.drawable.em_1f412);		
		EMOTICONS_UTF16.put ("\uD83D\uDC34", R.drawable.em_1f434);		
		EMOTICONS_UTF16.put ("\uD83D\uDC11", R.drawable.em_1f411);		
		EMOTICONS_UTF16.put ("\uD83D\uDC18", R.drawable.em_1f418);		
		EMOTICONS_UTF16.put ("\uD83D\uDC3C", R.drawable.em_1f43c);
		EMOTICONS_UTF16.put ("\uD83D\uDC27", R.drawable.em_1f427);
		EMOTICONS_UTF16.put ("\uD83D\uDC26", R.drawable.em_1f426);		
		EMOTICONS_UTF16.put ("\uD83D\uDC24", R.drawable.em_1f424);		
		EMOTICONS_UTF16.put ("\uD83D\uDC25", R.drawable.em_1f425);		
		EMOTICONS_UTF16.put ("\uD83D\uDC23", R.drawable.em_1f423);		
		EMOTICONS_UTF16.put ("\uD83D\uDC14", R.drawable.em_1f414);		
		EMOTICONS_UTF16.put ("\uD83D\uDC0D", R.drawable.em_1f40d);		
		EMOTICONS_UTF16.put ("\uD83D\uDC22", R.drawable.em_1f422);		
		EMOTICONS_UTF16.put ("\uD83D\uDC1B", R.drawable.em_1f41b);		
		EMOTICONS_UTF16.put ("\uD83D\uDC1D", R.drawable.em_1f41d);		
		EMOTICONS_UTF16.put ("\uD83D\uDC1C", R.drawable.em_1f41c);		
		EMOTICONS_UTF16.put ("\uD83D\uDC1E", R.drawable.em_1f41e);		
		EMOTICONS_UTF16.put ("\uD83D\uDC0C", R.drawable.em_1f40c);		
		EMOTICONS_UTF16.put ("\uD83D\uDC19", R.drawable.em_1f419);		
		EMOTICONS_UTF16.put ("\uD83D\uDC1A", R.drawable.em_1f41a);		
		EMOTICONS_UTF16.put ("\uD83D\uDC20", R.drawable.em_1f420);		
		EMOTICONS_UTF16.put ("\uD83D\uDC1F", R.drawable.em_1f41f);		
		EMOTICONS_UTF16.put ("\uD83D\uDC2C", R.drawable.em_1f42c);		
		EMOTICONS_UTF16.put ("\uD83D\uDC33", R.drawable.em_1f433);		
		EMOTICONS_UTF16.put ("\uD83D\uDC0B", R.drawable.em_1f40b);		
		EMOTICONS_UTF16.put ("\uD83D\uDC04", R.drawable.em_1f404);		
		EMOTICONS_UTF16.put ("\uD83D\uDC0F", R.drawable.em_1f40f);		
		EMOTICONS_UTF16.put ("\uD83D\uDC00", R.drawable.em_1f400);		
		EMOTICONS_UTF16.put ("\uD83D\uDC03", R.drawable.em_1f403);		
		EMOTICONS_UTF16.put ("\uD83D\uDC05", R.drawable.em_1f405);
		EMOTICONS_UTF16.put ("\uD83D\uDC07", R.drawable.em_1f407);
		EMOTICONS_UTF16.put ("\uD83D\uDC09", R.drawable.em_1f409);
		EMOTICONS_UTF16.put ("\uD83D\uDC0E", R.drawable.em_1f40e);
		EMOTICONS_UTF16.put ("\uD83D\uDC10", R.drawable.em_1f410);
		EMOTICONS_UTF16.put ("\uD83D\uDC13", R.drawable.em_1f413);
		EMOTICONS_UTF16.put ("\uD83D\uDC15", R.drawable.em_1f415);
		EMOTICONS_UTF16.put ("\uD83D\uDC16", R.drawable.em_1f416);
		EMOTICONS_UTF16.put ("\uD83D\uDC01", R.drawable.em_1f401);
		EMOTICONS_UTF16.put ("\uD83D\uDC02", R.drawable.em_1f402);
		EMOTICONS_UTF16.put ("\uD83D\uDC32", R.drawable.em_1f432);
		EMOTICONS_UTF16.put ("\uD83D\uDC21", R.drawable.em_1f421);
		EMOTICONS_UTF16.put ("\uD83D\uDC0A", R.drawable.em_1f40a);
		EMOTICONS_UTF16.put ("\uD83D\uDC2B", R.drawable.em_1f42b);
		EMOTICONS_UTF16.put ("\uD83D\uDC2A", R.drawable.em_1f42a);
		EMOTICONS_UTF16.put ("\uD83D\uDC06", R.drawable.em_1f406);
		EMOTICONS_UTF16.put ("\uD83D\uDC08", R.drawable.em_1f408);
		EMOTICONS_UTF16.put ("\uD83D\uDC29", R.drawable.em_1f429);
		EMOTICONS_UTF16.put ("\uD83D\uDC3E", R.drawable.em_1f43e);
		EMOTICONS_UTF16.put ("\uD83D\uDC90", R.drawable.em_1f490);
		EMOTICONS_UTF16.put ("\uD83C\uDF38", R.drawable.em_1f338);
		EMOTICONS_UTF16.put ("\uD83C\uDF37", R.drawable.em_1f337);
		EMOTICONS_UTF16.put ("\uD83C\uDF40", R.drawable.em_1f340);
		EMOTICONS_UTF16.put ("\uD83C\uDF39", R.drawable.em_1f339);
		EMOTICONS_UTF16.put ("\uD83C\uDF3B", R.drawable.em_1f33b);
		EMOTICONS_UTF16.put ("\uD83C\uDF3A", R.drawable.em_1f33a);
		EMOTICONS_UTF16.put ("\uD83C\uDF41", R.drawable.em_1f341);
		EMOTICONS_UTF16.put ("\uD83C\uDF43", R.drawable.em_1f343);
		EMOTICONS_UTF16.put ("\uD83C\uDF42", R.drawable.em_1f342);
		EMOTICONS_UTF16.put ("\uD83C\uDF3F", R.drawable.em_1f33f);
		EMOTICONS_UTF16.put ("\uD83C\uDF3E", R.drawable.em_1f33e);
		EMOTICONS_UTF16.put ("\uD83C\uDF44", R.drawable.em_1f344);
		EMOTICONS_UTF16.put ("\uD83C\uDF35", R.drawable.em_1f335);
		EMOTICONS_UTF16.put ("\uD83C\uDF34", R.drawable.em_1f334);
		EMOTICONS_UTF16.put ("\uD83C\uDF32", R.drawable.em_1f332);
		EMOTICONS_UTF16.put ("\uD83C\uDF33", R.drawable.em_1f333);
		EMOTICONS_UTF16.put ("\uD83C\uDF30", R.drawable.em_1f330);
		EMOTICONS_UTF16.put ("\uD83C\uDF31", R.drawable.em_1f331);
		EMOTICONS_UTF16.put ("\uD83C\uDF3C", R.drawable.em_1f33c);
		EMOTICONS_UTF16.put ("\uD83C\uDF10", R.drawable.em_1f310);
		EMOTICONS_UTF16.put ("\uD83C\uDF1E", R.drawable.em_1f31e);
		EMOTICONS_UTF16.put ("\uD83C\uDF1D", R.drawable.em_1f31d);
		EMOTICONS_UTF16.put ("\uD83C\uDF1A", R.drawable.em_1f31a);
		EMOTICONS_UTF16.put ("\uD83C\uDF11", R.drawable.em_1f311);
		EMOTICONS_UTF16.put ("\uD83C\uDF12", R.drawable.em_1f312);
		EMOTICONS_UTF16.put ("\uD83C\uDF13", R.drawable.em_1f313);
		EMOTICONS_UTF16.put ("\uD83C\uDF14", R.drawable.em_1f314);
		EMOTICONS_UTF16.put ("\uD83C\uDF15", R.drawable.em_1f315);
		EMOTICONS_UTF16.put ("\uD83C\uDF16", R.drawable.em_1f316);
		EMOTICONS_UTF16.put ("\uD83C\uDF17", R.drawable.em_1f317);
		EMOTICONS_UTF16.put ("\uD83C\uDF18", R.drawable.em_1f318);
		EMOTICONS_UTF16.put ("\uD83C\uDF1C", R.drawable.em_1f31c);
		EMOTICONS_UTF16.put ("\uD83C\uDF1B", R.drawable.em_1f31b);
		EMOTICONS_UTF16.put ("\uD83C\uDF19", R.drawable.em_1f319);
		EMOTICONS_UTF16.put ("\uD83C\uDF0D", R.drawable.em_1f30d);
		EMOTICONS_UTF16.put ("\uD83C\uDF0E", R.drawable.em_1f30e);
		EMOTICONS_UTF16.put ("\uD83C\uDF0F", R.drawable.em_1f30f);
		EMOTICONS_UTF16.put ("\uD83C\uDF0B", R.drawable.em_1f30b);
		EMOTICONS_UTF16.put ("\uD83C\uDF0C", R.drawable.em_1f30c);
		EMOTICONS_UTF16.put ("\uD83C\uDF20", R.drawable.em_1f320);
		EMOTICONS_UTF16.put ("\u2B50", R.drawable.em_2b50);		
		EMOTICONS_UTF16.put ("\u2600", R.drawable.em_2600);
		EMOTICONS_UTF16.put ("\u26C5", R.drawable.em_26c5);
		EMOTICONS_UTF16.put ("\u2601", R.drawable.em_2601);
		EMOTICONS_UTF16.put ("\u26A1", R.drawable.em_26a1);
		EMOTICONS_UTF16.put ("\u2614", R.drawable.em_2614);
		EMOTICONS_UTF16.put ("\u2744", R.drawable.em_2744);
		EMOTICONS_UTF16.put ("\u26C4", R.drawable.em_26c4);
		EMOTICONS_UTF16.put ("\uD83C\uDF00", R.drawable.em_1f300);
		EMOTICONS_UTF16.put ("\uD83C\uDF01", R.drawable.em_1f301);
		EMOTICONS_UTF16.put ("\uD83C\uDF08", R.drawable.em_1f308);
		EMOTICONS_UTF16.put ("\uD83C\uDF0A", R.drawable.em_1f30a);
		EMOTICONS_UTF16.put ("\uD83C\uDF8D", R.drawable.em_1f38d);
		EMOTICONS_UTF16.put ("\uD83D\uDC9D", R.drawable.em_1f49d);
		EMOTICONS_UTF16.put ("\uD83C\uDF8E", R.drawable.em_1f38e);
		EMOTICONS_UTF16.put ("\uD83C\uDF92", R.drawable.em_1f392);
		EMOTICONS_UTF16.put ("\uD83C\uDF93", R.drawable.em_1f393);
		EMOTICONS_UTF16.put ("\uD83C\uDF8F", R.drawable.em_1f38f);
		EMOTICONS_UTF16.put ("\uD83C\uDF86", R.drawable.em_1f386);
		EMOTICONS_UTF16.put ("\uD83C\uDF87", R.drawable.em_1f387);
		EMOTICONS_UTF16.put ("\uD83C\uDF90", R.drawable.em_1f390);
		EMOTICONS_UTF16.put ("\uD83C\uDF91", R.drawable.em_1f391);		
		EMOTICONS_UTF16.put ("\uD83C\uDF83", R.drawable.em_1f383);		
		EMOTICONS_UTF16.put ("\uD83D\uDC7B", R.drawable.em_1f47b);
		EMOTICONS_UTF16.put ("\uD83C\uDF85", R.drawable.em_1f385);
		EMOTICONS_UTF16.put ("\uD83C\uDF84", R.drawable.em_1f384);
		EMOTICONS_UTF16.put ("\uD83C\uDF81", R.drawable.em_1f381);
		EMOTICONS_UTF16.put ("\uD83C\uDF8B", R.drawable.em_1f38b);
		EMOTICONS_UTF16.put ("\uD83C\uDF89", R.drawable.em_1f389);
		EMOTICONS_UTF16.put ("\uD83C\uDF8A", R.drawable.em_1f38a);
		EMOTICONS_UTF16.put ("\uD83C\uDF88", R.drawable.em_1f388);
		EMOTICONS_UTF16.put ("\uD83C\uDF8C", R.drawable.em_1f38c);
		EMOTICONS_UTF16.put ("\uD83D\uDD2E", R.drawable.em_1f52e);
		EMOTICONS_UTF16.put ("\uD83C\uDFA5", R.drawable.em_1f3a5);
		EMOTICONS_UTF16.put ("\uD83D\uDCF7", R.drawable.em_1f4f7);
		EMOTICONS_UTF16.put ("\uD83D\uDCF9", R.drawable.em_1f4f9);
		EMOTICONS_UTF16.put ("\uD83D\uDCFC", R.drawable.em_1f4fc);
		EMOTICONS_UTF16.put ("\uD83D\uDCBF", R.drawable.em_1f4bf);
		EMOTICONS_UTF16.put ("\uD83D\uDCC0", R.drawable.em_1f4c0);
		EMOTICONS_UTF16.put ("\uD83D\uDCBD", R.drawable.em_1f4bd);
		EMOTICONS_UTF16.put ("\uD83D\uDCBE", R.drawable.em_1f4be);
		EMOTICONS_UTF16.put ("\uD83D\uDCBB", R.drawable.em_1f4bb);
		EMOTICONS_UTF16.put ("\uD83D\uDCF1", R.drawable.em_1f4f1);
		EMOTICONS_UTF16.put ("\u260E", R.drawable.em_260e);
		EMOTICONS_UTF16.put ("\uD83D\uDCDE", R.drawable.em_1f4de);
		EMOTICONS_UTF16.put ("\uD83D\uDCDF", R.drawable.em_1f4df);
		EMOTICONS_UTF16.put ("\uD83D\uDCE0", R.drawable.em_1f4e0);
		EMOTICONS_UTF16.put ("\uD83D\uDCE1", R.drawable.em_1f4e1);
		EMOTICONS_UTF16.put ("\uD83D\uDCFA", R.drawable.em_1f4fa);
		EMOTICONS_UTF16.put ("\uD83D\uDCFB", R.drawable.em_1f4fb);
		EMOTICONS_UTF16.put ("\uD83D\uDD0A", R.drawable.em_1f50a);
		EMOTICONS_UTF16.put ("\uD83D\uDD09", R.drawable.em_1f509);
		EMOTICONS_UTF16.put ("\uD83D\uDD08", R.drawable.em_1f508);
		EMOTICONS_UTF16.put ("\uD83D\uDD07", R.drawable.em_1f507);
		EMOTICONS_UTF16.put ("\uD83D\uDD14", R.drawable.em_1f514);
		EMOTICONS_UTF16.put ("\uD83D\uDD15", R.drawable.em_1f515);
		EMOTICONS_UTF16.put ("\uD83D\uDCE2", R.drawable.em_1f4e2);
		EMOTICONS_UTF16.put ("\uD83D\uDCE3", R.drawable.em_1f4e3);
		EMOTICONS_UTF16.put ("\u23F3", R.drawable.em_23f3);
		EMOTICONS_UTF16.put ("\u231B", R.drawable.em_231b);
		EMOTICONS_UTF16.put ("\u23F0", R.drawable.em_23f0);
		EMOTICONS_UTF16.put ("\u231A", R.drawable.em_231a);
		EMOTICONS_UTF16.put ("\uD83D\uDD13", R.drawable.em_1f513);
		EMOTICONS_UTF16.put ("\uD83D\uDD12", R.drawable.em_1f512);
		EMOTICONS_UTF16.put ("\uD83D\uDD0F", R.drawable.em_1f50f);
		EMOTICONS_UTF16.put ("\uD83D\uDD10", R.drawable.em_1f510);
		EMOTICONS_UTF16.put ("\uD83D\uDD11", R.drawable.em_1f511);
		EMOTICONS_UTF16.put ("\uD83D\uDD0E", R.drawable.em_1f50e);
		EMOTICONS_UTF16.put ("\uD83D\uDCA1", R.drawable.em_1f4a1);
		EMOTICONS_UTF16.put ("\uD83D\uDD26", R.drawable.em_1f526);
		EMOTICONS_UTF16.put ("\uD83D\uDD06", R.drawable.em_1f506);
		EMOTICONS_UTF16.put ("\uD83D\uDD05", R.drawable.em_1f505);
		EMOTICONS_UTF16.put ("\uD83D\uDD0C", R.drawable.em_1f50c);
		EMOTICONS_UTF16.put ("\uD83D\uDD0B", R.drawable.em_1f50b);
		EMOTICONS_UTF16.put ("\uD83D\uDD0D", R.drawable.em_1f50d);
		EMOTICONS_UTF16.put ("\uD83D\uDEC1", R.drawable.em_1f6c1);
		EMOTICONS_UTF16.put ("\uD83D\uDEC0", R.drawable.em_1f6c0);
		EMOTICONS_UTF16.put ("\uD83D\uDEBF", R.drawable.em_1f6bf);
		EMOTICONS_UTF16.put ("\uD83D\uDEBD", R.drawable.em_1f6bd);
		EMOTICONS_UTF16.put ("\uD83D\uDD27", R.drawable.em_1f527);
		EMOTICONS_UTF16.put ("\uD83D\uDD29", R.drawable.em_1f529);
		EMOTICONS_UTF16.put ("\uD83D\uDD28", R.drawable.em_1f528);
		EMOTICONS_UTF16.put ("\uD83D\uDEAA", R.drawable.em_1f6aa);
		EMOTICONS_UTF16.put ("\uD83D\uDEAC", R.drawable.em_1f6ac);
		EMOTICONS_UTF16.put ("\uD83D\uDCA3", R.drawable.em_1f4a3);
		EMOTICONS_UTF16.put ("\uD83D\uDD2B", R.drawable.em_1f52b);
		EMOTICONS_UTF16.put ("\uD83D\uDD2A", R.drawable.em_1f52a);
		EMOTICONS_UTF16.put ("\uD83D\uDC8A", R.drawable.em_1f48a);
		EMOTICONS_UTF16.put ("\uD83D\uDC89", R.drawable.em_1f489);
		EMOTICONS_UTF16.put ("\uD83D\uDCB0", R.drawable.em_1f4b0);
		EMOTICONS_UTF16.put ("\uD83D\uDCB4", R.drawable.em_1f4b4);
		EMOTICONS_UTF16.put ("\uD83D\uDCB5", R.drawable.em_1f4b5);
		EMOTICONS_UTF16.put ("\uD83D\uDCB7", R.drawable.em_1f4b7);
		EMOTICONS_UTF16.put ("\uD83D\uDCB6", R.drawable.em_1f4b6);
		EMOTICONS_UTF16.put ("\uD83D\uDCB3", R.drawable.em_1f4b3);
		EMOTICONS_UTF16.put ("\uD83D\uDCB8", R.drawable.em_1f4b8);
		EMOTICONS_UTF16.put ("\uD83D\uDCF2", R.drawable.em_1f4f2);
		EMOTICONS_UTF16.put ("\uD83D\uDCE7", R.drawable.em_1f4e7);
		EMOTICONS_UTF16.put ("\uD83D\uDCE5", R.drawable.em_1f4e5);
		EMOTICONS_UTF16.put ("\uD83D\uDCE4", R.drawable.em_1f4e4);
		EMOTICONS_UTF16.put ("\u2709", R.drawable.em_2709);
		EMOTICONS_UTF16.put ("\uD83D\uDCE9", R.drawable.em_1f4e9);
		EMOTICONS_UTF16.put ("\uD83D\uDCE8", R.drawable.em_1f4e8);
		EMOTICONS_UTF16.put ("\uD83D\uDCEF", R.drawable.em_1f4ef);
		EMOTICONS_UTF16.put ("\uD83D\uDCEA", R.drawable.em_1f4ea);
		EMOTICONS_UTF16.put ("\uD83D\uDCEC", R.drawable.em_1f4ec);
		EMOTICONS_UTF16.put ("\uD83D\uDCED", R.drawable.em_1f4ed);
		EMOTICONS_UTF16.put ("\uD83D\uDCEE", R.drawable.em_1f4ee);
		EMOTICONS_UTF16.put ("\uD83D\uDCE6", R.drawable.em_1f4e6);
		EMOTICONS_UTF16.put ("\uD83D\uDCDD", R.drawable.em_1f4dd);
		EMOTICONS_UTF16.put ("\uD83D\uDCC4", R.drawable.em_1f4c4);
		EMOTICONS_UTF16.put ("\uD83D\uDCC3", R.drawable.em_1f4c3);
		EMOTICONS_UTF16.put ("\uD83D\uDCD1", R.drawable.em_1f4d1);
		EMOTICONS_UTF16.put ("\uD83D\uDCCA", R.drawable.em_1f4ca);
		EMOTICONS_UTF16.put ("\uD83D\uDCC8", R.drawable.em_1f4c8);
		EMOTICONS_UTF16.put ("\uD83D\uDCC9", R.drawable.em_1f4c9);
		EMOTICONS_UTF16.put ("\uD83D\uDCDC", R.drawable.em_1f4dc);
		EMOTICONS_UTF16.put ("\uD83D\uDCCB", R.drawable.em_1f4cb);
		EMOTICONS_UTF16.put ("\uD83D\uDCC5", R.drawable.em_1f4c5);
		EMOTICONS_UTF16.put ("\uD83D\uDCC6", R.drawable.em_1f4c6);
		EMOTICONS_UTF16.put ("\uD83D\uDCC7", R.drawable.em_1f4c7);
		EMOTICONS_UTF16.put ("\uD83D\uDCC1", R.drawable.em_1f4c1);
		EMOTICONS_UTF16.put ("\uD83D\uDCC2", R.drawable.em_1f4c2);
		EMOTICONS_UTF16.put ("\u2702", R.drawable.em_2702);
		EMOTICONS_UTF16.put ("\uD83D\uDCCC", R.drawable.em_1f4cc);
		EMOTICONS_UTF16.put ("\uD83D\uDCCE", R.drawable.em_1f4ce);
		EMOTICONS_UTF16.put ("\u2712", R.drawable.em_2712);
		EMOTICONS_UTF16.put ("\u270F", R.drawable.em_270f);
		EMOTICONS_UTF16.put ("\uD83D\uDCCF", R.drawable.em_1f4cf);
		EMOTICONS_UTF16.put ("\uD83D\uDCD0", R.drawable.em_1f4d0);
		EMOTICONS_UTF16.put ("\uD83D\uDCD5", R.drawable.em_1f4d5);
		EMOTICONS_UTF16.put ("\uD83D\uDCD7", R.drawable.em_1f4d7);
		EMOTICONS_UTF16.put ("\uD83D\uDCD8", R.drawable.em_1f4d8);
		EMOTICONS_UTF16.put ("\uD83D\uDCD9", R.drawable.em_1f4d9);
		EMOTICONS_UTF16.put ("\uD83D\uDCD3", R.drawable.em_1f4d3);
		EMOTICONS_UTF16.put ("\uD83D\uDCD4", R.drawable.em_1f4d4);
		EMOTICONS_UTF16.put ("\uD83D\uDCD2", R.drawable.em_1f4d2);
		EMOTICONS_UTF16.put ("\uD83D\uDCDA", R.drawable.em_1f4da);
		EMOTICONS_UTF16.put ("\uD83D\uDCD6", R.drawable.em_1f4d6);
		EMOTICONS_UTF16.put ("\uD83D\uDD16", R.drawable.em_1f516);
		EMOTICONS_UTF16.put ("\uD83D\uDCDB", R.drawable.em_1f4db);
		EMOTICONS_UTF16.put ("\uD83D\uDD2C", R.drawable.em_1f52c);
		EMOTICONS_UTF16.put ("\uD83D\uDD2D", R.drawable.em_1f52d);
		EMOTICONS_UTF16.put ("\uD83D\uDCF0", R.drawable.em_1f4f0);
		EMOTICONS_UTF16.put ("\uD83C\uDFA8", R.drawable.em_1f3a8);
		EMOTICONS_UTF16.put ("\uD83C\uDFAC", R.drawable.em_1f3ac);
		EMOTICONS_UTF16.put ("\uD83C\uDFA4", R.drawable.em_1f3a4);
		EMOTICONS_UTF16.put ("\uD83C\uDFA7", R.drawable.em_1f3a7);
		EMOTICONS_UTF16.put ("\uD83C\uDFBC", R.drawable.em_1f3bc);
		EMOTICONS_UTF16.put ("\uD83C\uDFB5", R.drawable.em_1f3b5);
		EMOTICONS_UTF16.put ("\uD83C\uDFB6", R.drawable.em_1f3b6);
		EMOTICONS_UTF16.put ("\uD83C\uDFB9", R.drawable.em_1f3b9);
		EMOTICONS_UTF16.put ("\uD83C\uDFBB", R.drawable.em_1f3bb);
		EMOTICONS_UTF16.put ("\uD83C\uDFBA", R.drawable.em_1f3ba);
		EMOTICONS_UTF16.put ("\uD83C\uDFB7", R.drawable.em_1f3b7);
		EMOTICONS_UTF16.put ("\uD83C\uDFB8", R.drawable.em_1f3b8);
		EMOTICONS_UTF16.put ("\uD83D\uDC7E", R.drawable.em_1f47e);
		EMOTICONS_UTF16.put ("\uD83C\uDFAE", R.drawable.em_1f3ae);
		EMOTICONS_UTF16.put ("\uD83C\uDCCF", R.drawable.em_1f0cf);
		EMOTICONS_UTF16.put ("\uD83C\uDFB4", R.drawable.em_1f3b4);
		EMOTICONS_UTF16.put ("\uD83C\uDC04", R.drawable.em_1f004);
		EMOTICONS_UTF16.put ("\uD83C\uDFB2", R.drawable.em_1f3b2);
		EMOTICONS_UTF16.put ("\uD83C\uDFAF", R.drawable.em_1f3af);
		EMOTICONS_UTF16.put ("\uD83C\uDFC8", R.drawable.em_1f3c8);
		EMOTICONS_UTF16.put ("\uD83C\uDFC0", R.drawable.em_1f3c0);
		EMOTICONS_UTF16.put ("\u26BD", R.drawable.em_26bd);
		EMOTICONS_UTF16.put ("\u26BE", R.drawable.em_26be);
		EMOTICONS_UTF16.put ("\uD83C\uDFBE", R.drawable.em_1f3be);
		EMOTICONS_UTF16.put ("\uD83C\uDFB1", R.drawable.em_1f3b1);
		EMOTICONS_UTF16.put ("\uD83C\uDFC9", R.drawable.em_1f3c9);
		EMOTICONS_UTF16.put ("\uD83C\uDFB3", R.drawable.em_1f3b3);
		EMOTICONS_UTF16.put ("\u26F3", R.drawable.em_26f3);
		EMOTICONS_UTF16.put ("\uD83D\uDEB5", R.drawable.em_1f6b5);
		EMOTICONS_UTF16.put ("\uD83D\uDEB4", R.drawable.em_1f6b4);
		EMOTICONS_UTF16.put ("\uD83C\uDFC1", R.drawable.em_1f3c1);
		EMOTICONS_UTF16.put ("\uD83C\uDFC7", R.drawable.em_1f3c7);
		EMOTICONS_UTF16.put ("\uD83C\uDFC6", R.drawable.em_1f3c6);
		EMOTICONS_UTF16.put ("\uD83C\uDFBF", R.drawable.em_1f3bf);
		EMOTICONS_UTF16.put ("\uD83C\uDFC2", R.drawable.em_1f3c2);
		EMOTICONS_UTF16.put ("\uD83C\uDFCA", R.drawable.em_1f3ca);
		EMOTICONS_UTF16.put ("\uD83C\uDFC4", R.drawable.em_1f3c4);
		EMOTICONS_UTF16.put ("\uD83C\uDFA3", R.drawable.em_1f3a3);
		EMOTICONS_UTF16.put ("\u2615", R.drawable.em_2615);
		EMOTICONS_UTF16.put ("\uD83C\uDF75", R.drawable.em_1f375);
		EMOTICONS_UTF16.put ("\uD83C\uDF76", R.drawable.em_1f376);
		EMOTICONS_UTF16.put ("\uD83C\uDF7C", R.drawable.em_1f37c);
		EMOTICONS_UTF16.put ("\uD83C\uDF7A", R.drawable.em_1f37a);
		EMOTICONS_UTF16.put ("\uD83C\uDF7B", R.drawable.em_1f37b);
		EMOTICONS_UTF16.put ("\uD83C\uDF78", R.drawable.em_1f378);
		EMOTICONS_UTF16.put ("\uD83C\uDF79", R.drawable.em_1f379);
		EMOTICONS_UTF16.put ("\uD83C\uDF77", R.drawable.em_1f377);
		EMOTICONS_UTF16.put ("\uD83C\uDF74", R.drawable.em_1f374);
		EMOTICONS_UTF16.put ("\uD83C\uDF55", R.drawable.em_1f355);
		EMOTICONS_UTF16.put ("\uD83C\uDF54", R.drawable.em_1f354);
		EMOTICONS_UTF16.put ("\uD83C\uDF5F", R.drawable.em_1f35f);
		EMOTICONS_UTF16.put ("\uD83C\uDF57", R.drawable.em_1f357);
		EMOTICONS_UTF16.put ("\uD83C\uDF56", R.drawable.em_1f356);
		EMOTICONS_UTF16.put ("\uD83C\uDF5D", R.drawable.em_1f35d);
		EMOTICONS_UTF16.put ("\uD83C\uDF5B", R.drawable.em_1f35b);
		EMOTICONS_UTF16.put ("\uD83C\uDF64", R.drawable.em_1f364);
		EMOTICONS_UTF16.put ("\uD83C\uDF71", R.drawable.em_1f371);
		EMOTICONS_UTF16.put ("\uD83C\uDF63", R.drawable.em_1f363);
		EMOTICONS_UTF16.put ("\uD83C\uDF65", R.drawable.em_1f365);
		EMOTICONS_UTF16.put ("\uD83C\uDF59", R.drawable.em_1f359);
		EMOTICONS_UTF16.put ("\uD83C\uDF58", R.drawable.em_1f358);
		EMOTICONS_UTF16.put ("\uD83C\uDF5A", R.drawable.em_1f35a);
		EMOTICONS_UTF16.put ("\uD83C\uDF5C", R.drawable.em_1f35c);
		EMOTICONS_UTF16.put ("\uD83C\uDF72", R.drawable.em_1f372);
		EMOTICONS_UTF16.put ("\uD83C\uDF62", R.drawable.em_1f362);
		EMOTICONS_UTF16.put ("\uD83C\uDF61", R.drawable.em_1f361);
		EMOTICONS_UTF16.put ("\uD83C\uDF73", R.drawable.em_1f373);
		EMOTICONS_UTF16.put ("\uD83C\uDF5E", R.drawable.em_1f35e);
		EMOTICONS_UTF16.put ("\uD83C\uDF69", R.drawable.em_1f369);
		EMOTICONS_UTF16.put ("\uD83C\uDF6E", R.drawable.em_1f36e);
		EMOTICONS_UTF16.put ("\uD83C\uDF66", R.drawable.em_1f366);
		EMOTICONS_UTF16.put ("\uD83C\uDF68", R.drawable.em_1f368);
		EMOTICONS_UTF16.put ("\uD83C\uDF67", R.drawable.em_1f367);
		EMOTICONS_UTF16.put ("\uD83C\uDF82", R.drawable.em_1f382);
		EMOTICONS_UTF16.put ("\uD83C\uDF70", R.drawable.em_1f370);
		EMOTICONS_UTF16.put ("\uD83C\uDF6A", R.drawable.em_1f36a);
		EMOTICONS_UTF16.put ("\uD83C\uDF6B", R.drawable.em_1f36b);
		EMOTICONS_UTF16.put ("\uD83C\uDF6C", R.drawable.em_1f36c);
		EMOTICONS_UTF16.put ("\uD83C\uDF6D", R.drawable.em_1f36d);
		EMOTICONS_UTF16.put ("\uD83C\uDF6F", R.drawable.em_1f36f);
		EMOTICONS_UTF16.put ("\uD83C\uDF4E", R.drawable.em_1f34e);
		EMOTICONS_UTF16.put ("\uD83C\uDF4F", R.drawable.em_1f34f);
		EMOTICONS_UTF16.put ("\uD83C\uDF4A", R.drawable.em_1f34a);
		EMOTICONS_UTF16.put ("\uD83C\uDF4B", R.drawable.em_1f34b);
		EMOTICONS_UTF16.put ("\uD83C\uDF52", R.drawable.em_1f352);
		EMOTICONS_UTF16.put ("\uD83C\uDF47", R.drawable.em_1f347);
		EMOTICONS_UTF16.put ("\uD83C\uDF49", R.drawable.em_1f349);
		EMOTICONS_UTF16.put ("\uD83C\uDF53", R.drawable.em_1f353);
		EMOTICONS_UTF16.put ("\uD83C\uDF51", R.drawable.em_1f351);
		EMOTICONS_UTF16.put ("\uD83C\uDF48", R.drawable.em_1f348);
		EMOTICONS_UTF16.put ("\uD83C\uDF4C", R.drawable.em_1f34c);
		EMOTICONS_UTF16.put ("\uD83C\uDF50", R.drawable.em_1f350);
		EMOTICONS_UTF16.put ("\uD83C\uDF4D", R.drawable.em_1f34d);
		EMOTICONS_UTF16.put ("\uD83C\uDF60", R.drawable.em_1f360);
		EMOTICONS_UTF16.put ("\uD83C\uDF46", R.drawable.em_1f346);
		EMOTICONS_UTF16.put ("\uD83C\uDF45", R.drawable.em_1f345);
		EMOTICONS_UTF16.put ("\uD83C\uDF3D", R.drawable.em_1f33d);
		EMOTICONS_UTF16.put ("\uD83C\uDFE0", R.drawable.em_1f3e0);
		EMOTICONS_UTF16.put ("\uD83C\uDFE1", R.drawable.em_1f3e1);
		EMOTICONS_UTF16.put ("\uD83C\uDFEB", R.drawable.em_1f3eb);
		EMOTICONS_UTF16.put ("\uD83C\uDFE2", R.drawable.em_1f3e2);
		EMOTICONS_UTF16.put ("\uD83C\uDFE3", R.drawable.em_1f3e3);
		EMOTICONS_UTF16.put ("\uD83C\uDFE5", R.drawable.em_1f3e5);
		EMOTICONS_UTF16.put ("\uD83C\uDFE6", R.drawable.em_1f3e6);
		EMOTICONS_UTF16.put ("\uD83C\uDFEA", R.drawable.em_1f3ea);
		EMOTICONS_UTF16.put ("\uD83C\uDFE9", R.drawable.em_1f3e9);
		EMOTICONS_UTF16.put ("\uD83C\uDFE8", R.drawable.em_1f3e8);
		EMOTICONS_UTF16.put ("\uD83D\uDC92", R.drawable.em_1f492);
		EMOTICONS_UTF16.put ("\u26EA", R.drawable.em_26ea);
		EMOTICONS_UTF16.put ("\uD83C\uDFEC", R.drawable.em_1f3ec);
		EMOTICONS_UTF16.put ("\uD83C\uDFE4", R.drawable.em_1f3e4);
		EMOTICONS_UTF16.put ("\uD83C\uDF07", R.drawable.em_1f307);
		EMOTICONS_UTF16.put ("\uD83C\uDF06", R.drawable.em_1f306);
		EMOTICONS_UTF16.put ("\uD83C\uDFEF", R.drawable.em_1f3ef);
		EMOTICONS_UTF16.put ("\uD83C\uDFF0", R.drawable.em_1f3f0);
		EMOTICONS_UTF16.put ("\u26FA", R.drawable.em_26fa);
		EMOTICONS_UTF16.put ("\uD83C\uDFED", R.drawable.em_1f3ed);
		EMOTICONS_UTF16.put ("\uD83D\uDDFC", R.drawable.em_1f5fc);
		EMOTICONS_UTF16.put ("\uD83D\uDDFE", R.drawable.em_1f5fe);
		EMOTICONS_UTF16.put ("\uD83D\uDDFB", R.drawable.em_1f5fb);
		EMOTICONS_UTF16.put ("\uD83C\uDF04", R.drawable.em_1f304);
		EMOTICONS_UTF16.put ("\uD83C\uDF05", R.drawable.em_1f305);
		EMOTICONS_UTF16.put ("\uD83C\uDF03", R.drawable.em_1f303);
		EMOTICONS_UTF16.put ("\uD83D\uDDFD", R.drawable.em_1f5fd);
		EMOTICONS_UTF16.put ("\uD83C\uDF09", R.drawable.em_1f309);
		EMOTICONS_UTF16.put ("\uD83C\uDFA0", R.drawable.em_1f3a0);
		EMOTICONS_UTF16.put ("\uD83C\uDFA1", R.drawable.em_1f3a1);
		EMOTICONS_UTF16.put ("\u26F2", R.drawable.em_26f2);
		EMOTICONS_UTF16.put ("\uD83C\uDFA2", R.drawable.em_1f3a2);
		EMOTICONS_UTF16.put ("\uD83D\uDEA2", R.drawable.em_1f6a2);
		EMOTICONS_UTF16.put ("\u26F5", R.drawable.em_26f5);
		EMOTICONS_UTF16.put ("\uD83D\uDEA4", R.drawable.em_1f6a4);
		EMOTICONS_UTF16.put ("\uD83D\uDEA3", R.drawable.em_1f6a3);
		EMOTICONS_UTF16.put ("\u2693", R.drawable.em_2693);
		EMOTICONS_UTF16.put ("\uD83D\uDE80", R.drawable.em_1f680);
		EMOTICONS_UTF16.put ("\u2708", R.drawable.em_2708);
		EMOTICONS_UTF16.put ("\uD83D\uDCBA", R.drawable.em_1f4ba);
		EMOTICONS_UTF16.put ("\uD83D\uDE81", R.drawable.em_1f681);
		EMOTICONS_UTF16.put ("\uD83D\uDE82", R.drawable.em_1f682);
		EMOTICONS_UTF16.put ("\uD83D\uDE8A", R.drawable.em_1f68a);
		EMOTICONS_UTF16.put ("\uD83D\uDE89", R.drawable.em_1f689);
		EMOTICONS_UTF16.put ("\uD83D\uDE8E", R.drawable.em_1f68e);
		EMOTICONS_UTF16.put ("\uD83D\uDE86", R.drawable.em_1f686);
		EMOTICONS_UTF16.put ("\uD83D\uDE84", R.drawable.em_1f684);
		EMOTICONS_UTF16.put ("\uD83D\uDE85", R.drawable.em_1f685);
		EMOTICONS_UTF16.put ("\uD83D\uDE88", R.drawable.em_1f688);
		EMOTICONS_UTF16.put ("\uD83D\uDE87", R.drawable.em_1f687);
		EMOTICONS_UTF16.put ("\uD83D\uDE9D", R.drawable.em_1f69d);
		EMOTICONS_UTF16.put ("\uD83D\uDE8B", R.drawable.em_1f68b);
		EMOTICONS_UTF16.put ("\uD83D\uDE83", R.drawable.em_1f683);
		// Same key as an earlier put in this block, with the same id, so this put replaces the
		// value with an equal one and adds no entry.
		EMOTICONS_UTF16.put ("\uD83D\uDE8E", R.drawable.em_1f68e);
		EMOTICONS_UTF16.put ("\uD83D\uDE8C", R.drawable.em_1f68c);
		EMOTICONS_UTF16.put ("\uD83D\uDE8D", R.drawable.em_1f68d);
		EMOTICONS_UTF16.put ("\uD83D\uDE99", R.drawable.em_1f699);
		EMOTICONS_UTF16.put ("\uD83D\uDE98", R.drawable.em_1f698);
		EMOTICONS_UTF16.put ("\uD83D\uDE97", R.drawable.em_1f697);
		EMOTICONS_UTF16.put ("\uD83D\uDE95", R.drawable.em_1f695);
		EMOTICONS_UTF16.put ("\uD83D\uDE96", R.drawable.em_1f696);
		EMOTICONS_UTF16.put ("\uD83D\uDE9B", R.drawable.em_1f69b);
		EMOTICONS_UTF16.put ("\uD83D\uDE9A", R.drawable.em_1f69a);
		EMOTICONS_UTF16.put ("\uD83D\uDEA8", R.drawable.em_1f6a8);
		EMOTICONS_UTF16.put ("\uD83D\uDE93", R.drawable.em_1f693);
		EMOTICONS_UTF16.put ("\uD83D\uDE94", R.drawable.em_1f694);
		EMOTICONS_UTF16.put ("\uD83D\uDE92", R.drawable.em_1f692);
		EMOTICONS_UTF16.put ("\uD83D\uDE91", R.drawable.em_1f691);
		EMOTICONS_UTF16.put ("\uD83D\uDE90", R.drawable.em_1f690);
		EMOTICONS_UTF16.put ("\uD83D\uDEB2", R.drawable.em_1f6b2);
		EMOTICONS_UTF16.put ("\uD83D\uDEA1", R.drawable.em_1f6a1);
		EMOTICONS_UTF16.put ("\uD83D\uDE9F", R.drawable.em_1f69f);
		EMOTICONS_UTF16.put ("\uD83D\uDEA0", R.drawable.em_1f6a0);
		EMOTICONS_UTF16.put ("\uD83D\uDE9C", R.drawable.em_1f69c);
		EMOTICONS_UTF16.put ("\uD83D\uDC88", R.drawable.em_1f488);
		EMOTICONS_UTF16.put ("\uD83D\uDE8F", R.drawable.em_1f68f);
		EMOTICONS_UTF16.put ("\uD83C\uDFAB", R.drawable.em_1f3ab);
		EMOTICONS_UTF16.put ("\uD83D\uDEA6", R.drawable.em_1f6a6);
		EMOTICONS_UTF16.put ("\uD83D\uDEA5", R.drawable.em_1f6a5);
		EMOTICONS_UTF16.put ("\u26A0", R.drawable.em_26a0);
		EMOTICONS_UTF16.put ("\uD83D\uDEA7", R.drawable.em_1f6a7);
		EMOTICONS_UTF16.put ("\uD83D\uDD30", R.drawable.em_1f530);
		EMOTICONS_UTF16.put ("\u26FD", R.drawable.em_26fd);
		EMOTICONS_UTF16.put ("\uD83C\uDFEE", R.drawable.em_1f3ee);
		EMOTICONS_UTF16.put ("\uD83C\uDFB0", R.drawable.em_1f3b0);
		EMOTICONS_UTF16.put ("\u2668", R.drawable.em_2668);
		EMOTICONS_UTF16.put ("\uD83D\uDDFF", R.drawable.em_1f5ff);
		EMOTICONS_UTF16.put ("\uD83C\uDFAA", R.drawable.em_1f3aa);
		EMOTICONS_UTF16.put ("\uD83C\uDFAD", R.drawable.em_1f3ad);
		EMOTICONS_UTF16.put ("\uD83D\uDCCD", R.drawable.em_1f4cd);
		EMOTICONS_UTF16.put ("\uD83D\uDEA9", R.drawable.em_1f6a9);
		// These single private-use chars are matched by the one-char branch like any other key.
		// Unlike the flag keys at the end of the table, replaceIOS6FlagCharacters does not produce
		// them, so they become images only where they already occur in the text.
		EMOTICONS_UTF16.put ("\uE21C", R.drawable.em_0031);
		EMOTICONS_UTF16.put ("\uE21D", R.drawable.em_0032);
		EMOTICONS_UTF16.put ("\uE21E", R.drawable.em_0033);
		EMOTICONS_UTF16.put ("\uE21F", R.drawable.em_0034);
		EMOTICONS_UTF16.put ("\uE220", R.drawable.em_0035);
		EMOTICONS_UTF16.put ("\uE221", R.drawable.em_0036);
		EMOTICONS_UTF16.put ("\uE222", R.drawable.em_0037);
		EMOTICONS_UTF16.put ("\uE223", R.drawable.em_0038);
		EMOTICONS_UTF16.put ("\uE224", R.drawable.em_0039);
		EMOTICONS_UTF16.put ("\uE225", R.drawable.e225);
		EMOTICONS_UTF16.put ("\uD83D\uDD1F", R.drawable.em_1f51f);
		EMOTICONS_UTF16.put ("\uD83D\uDD22", R.drawable.em_1f522);
		// A plain ASCII key: every '#' inside a scanned range becomes an image span, including one
		// in ordinary prose or a hashtag.
		EMOTICONS_UTF16.put ("#", R.drawable.em_0023);
		EMOTICONS_UTF16.put ("\uD83D\uDD23", R.drawable.em_1f523);
		EMOTICONS_UTF16.put ("\u2B06", R.drawable.em_2b06);
		EMOTICONS_UTF16.put ("\u2B07", R.drawable.em_2b07);
		EMOTICONS_UTF16.put ("\u2B05", R.drawable.em_2b05);
		EMOTICONS_UTF16.put ("\u27A1", R.drawable.em_27a1);
		EMOTICONS_UTF16.put ("\uD83D\uDD20", R.drawable.em_1f520);
		EMOTICONS_UTF16.put ("\uD83D\uDD21", R.drawable.em_1f521);
		EMOTICONS_UTF16.put ("\uD83D\uDD24", R.drawable.em_1f524);
		EMOTICONS_UTF16.put ("\u2197", R.drawable.em_2197);
		EMOTICONS_UTF16.put ("\u2196", R.drawable.em_2196);
		EMOTICONS_UTF16.put ("\u2198", R.drawable.em_2198);
		EMOTICONS_UTF16.put ("\u2199", R.drawable.em_2199);
		EMOTICONS_UTF16.put ("\u2194", R.drawable.em_2194);
		EMOTICONS_UTF16.put ("\u2195", R.drawable.em_2195);
		EMOTICONS_UTF16.put ("\uD83D\uDD04", R.drawable.em_1f504);
		EMOTICONS_UTF16.put ("\u25C0", R.drawable.em_25c0);
		EMOTICONS_UTF16.put ("\u25B6", R.drawable.em_25b6);
		EMOTICONS_UTF16.put ("\uD83D\uDD3C", R.drawable.em_1f53c);
		EMOTICONS_UTF16.put ("\uD83D\uDD3D", R.drawable.em_1f53d);
		EMOTICONS_UTF16.put ("\u21A9", R.drawable.em_21a9);
		EMOTICONS_UTF16.put ("\u21AA", R.drawable.em_21aa);
		EMOTICONS_UTF16.put ("\u2139", R.drawable.em_2139);
		EMOTICONS_UTF16.put ("\u23EA", R.drawable.em_23ea);
		EMOTICONS_UTF16.put ("\u23E9", R.drawable.em_23e9);
		EMOTICONS_UTF16.put ("\u23EB", R.drawable.em_23eb);
		EMOTICONS_UTF16.put ("\u23EC", R.drawable.em_23ec);
		EMOTICONS_UTF16.put ("\u2935", R.drawable.em_2935);
		EMOTICONS_UTF16.put ("\u2934", R.drawable.em_2934);
		EMOTICONS_UTF16.put ("\uD83C\uDD97", R.drawable.em_1f197);
		EMOTICONS_UTF16.put ("\uD83D\uDD00", R.drawable.em_1f500);
		EMOTICONS_UTF16.put ("\uD83D\uDD01", R.drawable.em_1f501);
		EMOTICONS_UTF16.put ("\uD83D\uDD02", R.drawable.em_1f502);
		EMOTICONS_UTF16.put ("\uD83C\uDD95", R.drawable.em_1f195);
		EMOTICONS_UTF16.put ("\uD83C\uDD99", R.drawable.em_1f199);
		EMOTICONS_UTF16.put ("\uD83C\uDD92", R.drawable.em_1f192);
		EMOTICONS_UTF16.put ("\uD83C\uDD93", R.drawable.em_1f193);
		EMOTICONS_UTF16.put ("\uD83C\uDD96", R.drawable.em_1f196);
		EMOTICONS_UTF16.put ("\uD83D\uDCF6", R.drawable.em_1f4f6);
		EMOTICONS_UTF16.put ("\uD83C\uDFA6", R.drawable.em_1f3a6);
		EMOTICONS_UTF16.put ("\uD83C\uDE01", R.drawable.em_1f201);
		EMOTICONS_UTF16.put ("\uD83C\uDE2F", R.drawable.em_1f22f);
		EMOTICONS_UTF16.put ("\uD83C\uDE33", R.drawable.em_1f233);
		EMOTICONS_UTF16.put ("\uD83C\uDE35", R.drawable.em_1f235);
		EMOTICONS_UTF16.put ("\uD83C\uDE34", R.drawable.em_1f234);
		EMOTICONS_UTF16.put ("\uD83C\uDE32", R.drawable.em_1f232);
		EMOTICONS_UTF16.put ("\uD83C\uDE50", R.drawable.em_1f250);
		EMOTICONS_UTF16.put ("\uD83C\uDE39", R.drawable.em_1f239);
		EMOTICONS_UTF16.put ("\uD83C\uDE3A", R.drawable.em_1f23a);
		EMOTICONS_UTF16.put ("\uD83C\uDE36", R.drawable.em_1f236);
		EMOTICONS_UTF16.put ("\uD83C\uDE1A", R.drawable.em_1f21a);
		EMOTICONS_UTF16.put ("\uD83D\uDEBB", R.drawable.em_1f6bb);
		EMOTICONS_UTF16.put ("\uD83D\uDEB9", R.drawable.em_1f6b9);
		EMOTICONS_UTF16.put ("\uD83D\uDEBA", R.drawable.em_1f6ba);
		EMOTICONS_UTF16.put ("\uD83D\uDEBC", R.drawable.em_1f6bc);
		EMOTICONS_UTF16.put ("\uD83D\uDEBE", R.drawable.em_1f6be);
		EMOTICONS_UTF16.put ("\uD83D\uDEB0", R.drawable.em_1f6b0);
		EMOTICONS_UTF16.put ("\uD83D\uDEAE", R.drawable.em_1f6ae);
		EMOTICONS_UTF16.put ("\uD83C\uDD7F", R.drawable.em_1f17f);
		EMOTICONS_UTF16.put ("\u267F", R.drawable.em_267f);
		EMOTICONS_UTF16.put ("\uD83D\uDEAD", R.drawable.em_1f6ad);
		EMOTICONS_UTF16.put ("\uD83C\uDE37", R.drawable.em_1f237);
		EMOTICONS_UTF16.put ("\uD83C\uDE38", R.drawable.em_1f238);
		EMOTICONS_UTF16.put ("\uD83C\uDE02", R.drawable.em_1f202);
		EMOTICONS_UTF16.put ("\u24C2", R.drawable.em_24c2);
		EMOTICONS_UTF16.put ("\uD83D\uDEC2", R.drawable.em_1f6c2);
		EMOTICONS_UTF16.put ("\uD83D\uDEC4", R.drawable.em_1f6c4);
		EMOTICONS_UTF16.put ("\uD83D\uDEC5", R.drawable.em_1f6c5);
		EMOTICONS_UTF16.put ("\uD83D\uDEC3", R.drawable.em_1f6c3);
		EMOTICONS_UTF16.put ("\uD83C\uDE51", R.drawable.em_1f251);
		EMOTICONS_UTF16.put ("\u3299", R.drawable.em_3299);
		EMOTICONS_UTF16.put ("\u3297", R.drawable.em_3297);
		EMOTICONS_UTF16.put ("\uD83C\uDD91", R.drawable.em_1f191);
		EMOTICONS_UTF16.put ("\uD83C\uDD98", R.drawable.em_1f198);
		EMOTICONS_UTF16.put ("\uD83C\uDD94", R.drawable.em_1f194);
		EMOTICONS_UTF16.put ("\uD83D\uDEAB", R.drawable.em_1f6ab);
		EMOTICONS_UTF16.put ("\uD83D\uDD1E", R.drawable.em_1f51e);
		EMOTICONS_UTF16.put ("\uD83D\uDCF5", R.drawable.em_1f4f5);
		EMOTICONS_UTF16.put ("\uD83D\uDEAF", R.drawable.em_1f6af);
		EMOTICONS_UTF16.put ("\uD83D\uDEB1", R.drawable.em_1f6b1);
		EMOTICONS_UTF16.put ("\uD83D\uDEB3", R.drawable.em_1f6b3);
		EMOTICONS_UTF16.put ("\uD83D\uDEB7", R.drawable.em_1f6b7);
		EMOTICONS_UTF16.put ("\uD83D\uDEB8", R.drawable.em_1f6b8);
		EMOTICONS_UTF16.put ("\u26D4", R.drawable.em_26d4);		
		EMOTICONS_UTF16.put ("\u2733", R.drawable.em_2733);
		EMOTICONS_UTF16.put ("\u2747", R.drawable.em_2747);
		EMOTICONS_UTF16.put ("\u274E", R.drawable.em_274e);
		EMOTICONS_UTF16.put ("\u2705", R.drawable.em_2705);
		EMOTICONS_UTF16.put ("\u2734", R.drawable.em_2734);
		EMOTICONS_UTF16.put ("\uD83D\uDC9F", R.drawable.em_1f49f);
		EMOTICONS_UTF16.put ("\uD83C\uDD9A", R.drawable.em_1f19a);
		EMOTICONS_UTF16.put ("\uD83D\uDCF3", R.drawable.em_1f4f3);
		EMOTICONS_UTF16.put ("\uD83D\uDCF4", R.drawable.em_1f4f4);
		EMOTICONS_UTF16.put ("\uD83C\uDD70", R.drawable.em_1f170);
		EMOTICONS_UTF16.put ("\uD83C\uDD71", R.drawable.em_1f171);
		EMOTICONS_UTF16.put ("\uD83C\uDD8E", R.drawable.em_1f18e);
		EMOTICONS_UTF16.put ("\uD83C\uDD7E", R.drawable.em_1f17e);
		EMOTICONS_UTF16.put ("\uD83D\uDCA0", R.drawable.em_1f4a0);
		EMOTICONS_UTF16.put ("\u27BF", R.drawable.em_27bf);
		EMOTICONS_UTF16.put ("\u267B", R.drawable.em_267b);
		EMOTICONS_UTF16.put ("\u2648", R.drawable.em_2648);
		EMOTICONS_UTF16.put ("\u2649", R.drawable.em_2649);
		EMOTICONS_UTF16.put ("\u264A", R.drawable.em_264a);
		EMOTICONS_UTF16.put ("\u264B", R.drawable.em_264b);
		EMOTICONS_UTF16.put ("\u264C", R.drawable.em_264c);
		EMOTICONS_UTF16.put ("\u264D", R.drawable.em_264d);
		EMOTICONS_UTF16.put ("\u264E", R.drawable.em_264e);
		EMOTICONS_UTF16.put ("\u264F", R.drawable.em_264f);
		EMOTICONS_UTF16.put ("\u2650", R.drawable.em_2650);
		EMOTICONS_UTF16.put ("\u2651", R.drawable.em_2651);
		EMOTICONS_UTF16.put ("\u2652", R.drawable.em_2652);
		EMOTICONS_UTF16.put ("\u2653", R.drawable.em_2653);		
		EMOTICONS_UTF16.put ("\u26CE", R.drawable.em_26ce);
		EMOTICONS_UTF16.put ("\uD83D\uDD2F", R.drawable.em_1f52f);
		EMOTICONS_UTF16.put ("\uD83C\uDFE7", R.drawable.em_1f3e7);
		EMOTICONS_UTF16.put ("\uD83D\uDCB9", R.drawable.em_1f4b9);
		EMOTICONS_UTF16.put ("\uD83D\uDCB2", R.drawable.em_1f4b2);
		EMOTICONS_UTF16.put ("\uD83D\uDCB1", R.drawable.em_1f4b1);
		// These Latin-1 and BMP symbol keys are single chars, so ordinary occurrences of them in
		// any scanned range are also replaced by images.
		EMOTICONS_UTF16.put ("\u00A9", R.drawable.em_00a9);
		EMOTICONS_UTF16.put ("\u00AE", R.drawable.em_00ae);
		EMOTICONS_UTF16.put ("\u2122", R.drawable.em_2122);		
		EMOTICONS_UTF16.put ("\u274C", R.drawable.em_274c);
		EMOTICONS_UTF16.put ("\u203C", R.drawable.em_203c);
		EMOTICONS_UTF16.put ("\u2049", R.drawable.em_2049);
		EMOTICONS_UTF16.put ("\u2757", R.drawable.em_2757);
		EMOTICONS_UTF16.put ("\u2753", R.drawable.em_2753);
		EMOTICONS_UTF16.put ("\u2755", R.drawable.em_2755);
		EMOTICONS_UTF16.put ("\u2754", R.drawable.em_2754);
		EMOTICONS_UTF16.put ("\u2B55", R.drawable.em_2b55);
		EMOTICONS_UTF16.put ("\uD83D\uDD1D", R.drawable.em_1f51d);
		EMOTICONS_UTF16.put ("\uD83D\uDD1A", R.drawable.em_1f51a);
		EMOTICONS_UTF16.put ("\uD83D\uDD19", R.drawable.em_1f519);
		EMOTICONS_UTF16.put ("\uD83D\uDD1B", R.drawable.em_1f51b);
		EMOTICONS_UTF16.put ("\uD83D\uDD1C", R.drawable.em_1f51c);
		EMOTICONS_UTF16.put ("\uD83D\uDD03", R.drawable.em_1f503);
		EMOTICONS_UTF16.put ("\uD83D\uDD5B", R.drawable.em_1f55b);
		EMOTICONS_UTF16.put ("\uD83D\uDD67", R.drawable.em_1f567);
		EMOTICONS_UTF16.put ("\uD83D\uDD50", R.drawable.em_1f550);
		EMOTICONS_UTF16.put ("\uD83D\uDD5C", R.drawable.em_1f55c);
		EMOTICONS_UTF16.put ("\uD83D\uDD51", R.drawable.em_1f551);
		EMOTICONS_UTF16.put ("\uD83D\uDD5D", R.drawable.em_1f55d);
		EMOTICONS_UTF16.put ("\uD83D\uDD52", R.drawable.em_1f552);
		EMOTICONS_UTF16.put ("\uD83D\uDD5E", R.drawable.em_1f55e);
		EMOTICONS_UTF16.put ("\uD83D\uDD53", R.drawable.em_1f553);
		EMOTICONS_UTF16.put ("\uD83D\uDD5F", R.drawable.em_1f55f);
		EMOTICONS_UTF16.put ("\uD83D\uDD54", R.drawable.em_1f554);
		EMOTICONS_UTF16.put ("\uD83D\uDD60", R.drawable.em_1f560);
		EMOTICONS_UTF16.put ("\uD83D\uDD55", R.drawable.em_1f555);
		EMOTICONS_UTF16.put ("\uD83D\uDD61", R.drawable.em_1f561);
		EMOTICONS_UTF16.put ("\uD83D\uDD56", R.drawable.em_1f556);
		EMOTICONS_UTF16.put ("\uD83D\uDD62", R.drawable.em_1f562);
		EMOTICONS_UTF16.put ("\uD83D\uDD57", R.drawable.em_1f557);
		EMOTICONS_UTF16.put ("\uD83D\uDD63", R.drawable.em_1f563);
		EMOTICONS_UTF16.put ("\uD83D\uDD58", R.drawable.em_1f558);
		EMOTICONS_UTF16.put ("\uD83D\uDD64", R.drawable.em_1f564);
		EMOTICONS_UTF16.put ("\uD83D\uDD59", R.drawable.em_1f559);
		EMOTICONS_UTF16.put ("\uD83D\uDD65", R.drawable.em_1f565);
		EMOTICONS_UTF16.put ("\uD83D\uDD5A", R.drawable.em_1f55a);
		EMOTICONS_UTF16.put ("\uD83D\uDD66", R.drawable.em_1f566);
		EMOTICONS_UTF16.put ("\u2716", R.drawable.em_2716);	
		EMOTICONS_UTF16.put ("\u2795", R.drawable.em_2795);
		EMOTICONS_UTF16.put ("\u2796", R.drawable.em_2796);
		EMOTICONS_UTF16.put ("\u2797", R.drawable.em_2797);
		EMOTICONS_UTF16.put ("\u2660", R.drawable.em_2660);	
		EMOTICONS_UTF16.put ("\u2665", R.drawable.em_2665);
		EMOTICONS_UTF16.put ("\u2663", R.drawable.em_2663);
		EMOTICONS_UTF16.put ("\u2666", R.drawable.em_2666);
		EMOTICONS_UTF16.put ("\uD83D\uDCAE", R.drawable.em_1f4ae);		
		EMOTICONS_UTF16.put ("\uD83D\uDCAF", R.drawable.em_1f4af);
		EMOTICONS_UTF16.put ("\u2714", R.drawable.em_2714);
		EMOTICONS_UTF16.put ("\u2611", R.drawable.em_2611);
		EMOTICONS_UTF16.put ("\uD83D\uDD18", R.drawable.em_1f518);
		EMOTICONS_UTF16.put ("\uD83D\uDD17", R.drawable.em_1f517);
		EMOTICONS_UTF16.put ("\u27B0", R.drawable.em_27b0);		
		EMOTICONS_UTF16.put ("\u3030", R.drawable.em_3030);
		EMOTICONS_UTF16.put ("\u303D", R.drawable.em_303d);
		EMOTICONS_UTF16.put ("\uD83D\uDD31", R.drawable.em_1f531);		
		EMOTICONS_UTF16.put ("\u25FE", R.drawable.em_25fe);
		EMOTICONS_UTF16.put ("\u25FD", R.drawable.em_25fd);		
		EMOTICONS_UTF16.put ("\u25AA", R.drawable.em_25aa);		
		EMOTICONS_UTF16.put ("\u25AB", R.drawable.em_25ab);
		EMOTICONS_UTF16.put ("\uD83D\uDD3A", R.drawable.em_1f53a);
		EMOTICONS_UTF16.put ("\uD83D\uDD32", R.drawable.em_1f532);
		EMOTICONS_UTF16.put ("\uD83D\uDD33", R.drawable.em_1f533);
		EMOTICONS_UTF16.put ("\u26AB", R.drawable.em_26ab);
		EMOTICONS_UTF16.put ("\u26AA", R.drawable.em_26aa);
		EMOTICONS_UTF16.put ("\uD83D\uDD34", R.drawable.em_1f534);
		EMOTICONS_UTF16.put ("\uD83D\uDD35", R.drawable.em_1f535);
		EMOTICONS_UTF16.put ("\uD83D\uDD3B", R.drawable.em_1f53b);
		EMOTICONS_UTF16.put ("\u2B1C", R.drawable.em_2b1c);
		EMOTICONS_UTF16.put ("\u2B1B", R.drawable.em_2b1b);
		EMOTICONS_UTF16.put ("\uD83D\uDD36", R.drawable.em_1f536);
		EMOTICONS_UTF16.put ("\uD83D\uDD37", R.drawable.em_1f537);
		EMOTICONS_UTF16.put ("\uD83D\uDD38", R.drawable.em_1f538);
		EMOTICONS_UTF16.put ("\uD83D\uDD39", R.drawable.em_1f539);		
		// These ten private-use keys are the replacement chars that replaceIOS6FlagCharacters
		// writes. A flag in its raw form is two surrogate pairs, four chars, which is longer than
		// the two chars getSmiledText compares, so flag images appear only for text passed through
		// that replacement first.
		EMOTICONS_UTF16.put ("\uE50B", R.drawable.e50b);		
		EMOTICONS_UTF16.put ("\uE514", R.drawable.e514);		
		EMOTICONS_UTF16.put ("\uE513", R.drawable.e513);		
		EMOTICONS_UTF16.put ("\uE50C", R.drawable.e50c);		
		EMOTICONS_UTF16.put ("\uE50D", R.drawable.e50d);		
		EMOTICONS_UTF16.put ("\uE511", R.drawable.e511);		
		EMOTICONS_UTF16.put ("\uE50F", R.drawable.e50f);		
		EMOTICONS_UTF16.put ("\uE512", R.drawable.e512);		
		EMOTICONS_UTF16.put ("\uE510", R.drawable.e510);
		// Last entry. The static initializer runs once at class initialization, so the table is
		// complete before any method of the class runs.
		EMOTICONS_UTF16.put ("\uE50E", R.drawable.e50e);
		
		
	}
	
	/**
	 * Returns the live table itself, not a copy. getSmiledText reaches the table only through this
	 * accessor, up to four times per index, so edits a caller makes to the returned map take
	 * effect on the next lookup.
	 */
	public static Map<String, Integer> getEmojisDrawableMap (){
		return EMOTICONS_UTF16;
	}

	// Replaces two-character regional indicator flags with single private-use characters
	public static String replaceIOS6FlagCharacters(String texto) {
		// Each replaceAll compiles its first argument as a regex. The patterns are fixed surrogate
		// sequences with no metacharacters, and the replacements contain no '$' or '\\', so each
		// call acts as a literal replace-all. Each four-char pattern becomes one char, so a string
		// of length 10 holding two flags comes back with length 4; offsets computed on the input
		// do not apply to the result. Call this before getSmiledText. A null texto throws
		// NullPointerException at the first replaceAll.
		return texto
			.replaceAll("\uD83C\uDDEF\uD83C\uDDF5", "\uE50B")
			.replaceAll("\uD83C\uDDF0\uD83C\uDDF7", "\uE514")
			.replaceAll("\uD83C\uDDE8\uD83C\uDDF3", "\uE513")
			.replaceAll("\uD83C\uDDFA\uD83C\uDDF8", "\uE50C")
			.replaceAll("\uD83C\uDDEB\uD83C\uDDF7", "\uE50D")
			.replaceAll("\uD83C\uDDEA\uD83C\uDDF8", "\uE511")
			.replaceAll("\uD83C\uDDEE\uD83C\uDDF9", "\uE50F")
			.replaceAll("\uD83C\uDDF7\uD83C\uDDFA", "\uE512")
			.replaceAll("\uD83C\uDDEC\uD83C\uDDE7", "\uE510")
			.replaceAll("\uD83C\uDDE9\uD83C\uDDEA", "\uE50E");
    }
	
	// Reverses replaceIOS6FlagCharacters
	public static String putIOS6FlagCharacters(String text) {
		// Expands each of the same ten private-use chars back to its four-char sequence, adding
		// three chars per flag. Any of these chars in the input is expanded, whether or not it
		// came from replaceIOS6FlagCharacters, so a round trip through both methods gives back the
		// original text only if that text held none of them. Input and output are plain Strings,
		// so no spans pass through, and a null text throws NullPointerException.
		return text
			.replaceAll("\uE50B", "\uD83C\uDDEF\uD83C\uDDF5")
			.replaceAll("\uE514", "\uD83C\uDDF0\uD83C\uDDF7")
			.replaceAll("\uE513", "\uD83C\uDDE8\uD83C\uDDF3")
			.replaceAll("\uE50C", "\uD83C\uDDFA\uD83C\uDDF8")
			.replaceAll("\uE50D", "\uD83C\uDDEB\uD83C\uDDF7")
			.replaceAll("\uE511", "\uD83C\uDDEA\uD83C\uDDF8")
			.replaceAll("\uE50F", "\uD83C\uDDEE\uD83C\uDDF9")
			.replaceAll("\uE512", "\uD83C\uDDF7\uD83C\uDDFA")
			.replaceAll("\uE510", "\uD83C\uDDEC\uD83C\uDDE7")
			.replaceAll("\uE50E", "\uD83C\uDDE9\uD83C\uDDEA");
    }
	
	/**
	 * Scans the whole text, start 0 and numChars editable.length(), with the default factor 1.6.
	 */
	public static Spannable getSmiledText(Spannable editable, float textSize) {
		return getSmiledText(editable, 0, editable.length(), textSize, EMOJI_RESIZE_FACTOR);
	}
	
	/**
	 * Scans the whole text with a caller-chosen factor; a factor of 1 makes each image textSize
	 * square, truncated to int.
	 */
	public static Spannable getSmiledText(Spannable editable, float textSize, float emojiResizeFactor) {
		return getSmiledText(editable, 0, editable.length(), textSize, emojiResizeFactor);
	}
	
	/**
	 * Scans a range with the default factor; EmojiTextWatcher uses this form and passes only the
	 * chars just inserted.
	 */
	public static Spannable getSmiledText(Spannable editable, int start, int numChars, float textSize) {
		return getSmiledText(editable, start, numChars, textSize, EMOJI_RESIZE_FACTOR);
	}
	
	/**
	 * Walks indices start through start + numChars - 1, mutating editable in place and returning
	 * that same object. The whole scan sits in one try block. An index past the end of the text
	 * makes subSequence or substring throw, the catch logs it, and spans already set stay.
	 * Example: on text of length 5 with start 3 and numChars 4, index 4 throws in substring(4, 6)
	 * if it has no one-char key, and otherwise index 5 throws in subSequence(5, 6).
	 */
	public static Spannable getSmiledText(Spannable editable, int start, int numChars, float textSize, float emojiResizeFactor) {
		
		try{
			// Drawables are loaded through the application context obtained from
			// RenlenixApplication; if that returned null, the first match would throw
			// NullPointerException inside the try, and the scan would stop there after logging.
			Context context = RenlenixApplication.getAppContext();
			
			
			// Neither start nor numChars changes inside the loop, so the bound is fixed. i moves
			// by one here plus index - 1 in the body, so a matched pair consumes both of its
			// chars. With numChars 0 the body never runs and editable comes back untouched.
			for (int i = start; i < start + numChars; i++)	{
				// -1 marks that nothing matched at index i; a found drawable id replaces it.
				int ismiley = -1;
				// Number of chars the match covers, 1 or 2. It sets the span end i + index and the
				// skip i += index - 1, and stays 1 for a one-char match.
				int index = 1;
				// editable.toString() builds a new String on each call, and the cast holds because
				// String.subSequence returns a String. Taking the one-char slice first means a
				// one-char key at i is preferred over a pair starting at i.
				String subseq1 = (String)editable.toString().subSequence(i, i + 1);
				// get returns an Integer that is unboxed into the int ismiley. For a missing key
				// get returns null and the unboxing would throw, so containsKey guards it at the
				// cost of a second hash lookup.
				if (getEmojisDrawableMap().containsKey(subseq1)) {
					ismiley = getEmojisDrawableMap().get(subseq1);					
				} else if (i < start + numChars - 1 && getEmojisDrawableMap().keySet().contains(editable.toString().substring(i, i + 2))) {
					// Reached only when i + 1 is still inside the requested range, so a pair
					// matches only if both chars lie in start .. start + numChars - 1. With start
					// 4 and numChars 1, only index 4 is checked, and a pair at 4..5 stays plain
					// text.
					String subseq2 = editable.toString().substring(i, i + 2);
					// The condition above already confirmed the key is present, so this get does
					// not return null, and unboxing it does not throw.
					ismiley = getEmojisDrawableMap().get(subseq2);					
					// Marks the match as two chars wide, so the span covers the whole pair and the
					// loop skips its second char.
					index = 2;					
				}
				// Only a matched index reaches the span code. Chars with no key, including a
				// surrogate whose pair is not in the table, are left as text.
				if (ismiley != -1) {

					// Resources.getDrawable(int) throws Resources.NotFoundException for an id with
					// no resource; the catch below logs it, and the scan stops at this index.
					Drawable d = context.getResources().getDrawable(ismiley);
					// Bounds are square at the origin, with each side textSize * emojiResizeFactor
					// truncated to int. ImageSpan sizes itself from these bounds, so a textSize of
					// 0 gives a 0 by 0 image and the chars it covers take no visible width.
					d.setBounds(0, 0, (int)(textSize * emojiResizeFactor), (int)(textSize * emojiResizeFactor));

				    // ALIGN_BOTTOM lines up the image's bottom with the bottom of the surrounding
				    // text, at the level of the lowest descender, not with the baseline.
				    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
				    
				    // Looks for ImageSpans already on the chars this match covers. A whole-text
				    // call on text scanned before, or a watcher pass that overlaps earlier spans,
				    // would otherwise give the same chars a second image.
				    Object[] spans = editable.getSpans(i, i + index, ImageSpan.class);
				    // A span is added only when no ImageSpan is found. Any existing ImageSpan
				    // blocks the new one, even one set elsewhere with another drawable, and the
				    // span built above is then dropped unused.
				    if(spans == null || spans.length==0){
				    	// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed directly before or after these
				    	// chars out of the span, so the image covers exactly the one or two
				    	// matched chars.
				    	editable.setSpan(span, i, i + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				    }				    				    	
					// Runs whether or not a span was set, so the second char of a pair that was
					// already covered is still skipped and not scanned on its own.
					i+=index-1;
				}
			}
		}
		catch(Exception exc){
			// Any exception, including an index error from a range past the end of the text, is
			// logged with tag EmojiManager and swallowed, and the caller still gets editable with
			// the spans set before the failing index. Throwable.getLocalizedMessage returns
			// getMessage unless a subclass overrides it, so the same text often appears twice in
			// this line.
			Log.e("EmojiManager", "[getSmiledText] Exception msg: " + exc.getMessage() + ", reason: " + exc.getLocalizedMessage());
		}
		// Same object that was passed in, now carrying any added spans; callers may ignore the
		// return value.
		return editable;
	}
			
	/**
	 * Logs at debug level, using the fully qualified class name as the tag, whereas the error log
	 * above uses the short name.
	 */
	private static void log(String text) {
		Log.d(EmojiManager.class.getCanonicalName(), text);
	}
	
	
	/**
	 * TextWatcher that adds emoji spans to text as it is entered. The edit position passes through
	 * fields from onTextChanged to afterTextChanged, so a single instance holds the state of one
	 * edit at a time. The text size given at construction applies to every edit, so emojis added
	 * after the field's text size changes keep the old size.
	 */
	public static class EmojiTextWatcher implements TextWatcher {

		/**
		 * Font size passed to getSmiledText on each edit; it is set once in the constructor and
		 * never changed.
		 */
		private float m_textSize;
		/**
		 * Number of chars inserted by the latest edit, as reported to onTextChanged; 0 for a pure
		 * deletion, which makes afterTextChanged scan nothing.
		 */
		private int m_count;
		/**
		 * Offset of the first inserted char in the new text, written by onTextChanged and read by
		 * afterTextChanged for the same edit.
		 */
		private int m_start;
		
		public EmojiTextWatcher(float textSize) {
			m_textSize = textSize;
		}

		/**
		 * Nothing is needed before the change, because onTextChanged reports the positions in the
		 * new text.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * The platform calls this after the text has changed and before afterTextChanged, so the
		 * fields hold this edit's range when the scan runs. Typing one char at offset 7 gives
		 * start 7 and count 1, pasting a pair there gives count 2, and before, the number of
		 * replaced chars, is not needed.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			m_start = start;
			m_count = count;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Scans only the inserted range and sets spans directly on s, so the returned value is
			// not needed. A pair split across the edit, with its first char already in the text
			// and its second char just typed, lies partly outside the range and is not matched.
			// Because the scan is bounded by m_start + m_count, unchanged text before and after
			// the edit is not rescanned.
			EmojiManager.getSmiledText(s, m_start, m_count, m_textSize);
		}		
	}


		
}
