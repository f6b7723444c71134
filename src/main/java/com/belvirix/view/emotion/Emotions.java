package com.belvirix.view.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.belvirix.R;
import com.belvirix.util.common.DisplayUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emotion faces: each "[name]" token of a text and its image f_static_000, f_static_001 ... in
 * panel order. The panel shows them NUM a page, followed by the delete key.
 */
public class Emotions {

	/** faces on one page of the panel; the cell at NUM is the delete key */
	public static final int NUM = 20;

	private static final String NAMES = "微笑,撇嘴,色,发呆,得意,流泪,害羞,闭嘴,睡,大哭,尴尬,发怒,调皮,呲牙,惊讶,难过,酷,冷汗,抓狂,吐,"
			+ "偷笑,可爱,白眼,傲慢,饥饿,困,惊恐,流汗,憨笑,大兵,奋斗,咒骂,疑问,嘘,晕,折磨,衰,骷髅,敲打,再见,"
			+ "擦汗,抠鼻,鼓掌,糗大了,坏笑,左哼哼,右哼哼,哈欠,鄙视,委屈,快哭了,阴险,亲亲,吓,可怜,菜刀,西瓜,啤酒,篮球,乒乓,"
			+ "咖啡,饭,猪头,玫瑰,凋谢,示爱,爱心,心碎,蛋糕,闪电,炸弹,刀,足球,瓢虫,便便,月亮,太阳,礼物,拥抱,强,"
			+ "弱,握手,胜利,抱拳,勾引,拳头,差劲,爱你,NO,OK,爱情,飞吻,跳跳,发抖,怄火,转圈,磕头,回头,跳绳,挥手,"
			+ "激动,街舞,献吻,左太极,右太极,双喜,鞭炮,灯笼,发财,K歌,购物,邮件,帅,喝彩,祈祷,爆筋,棒棒糖,喝奶,下面,香蕉";

	private static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static Emotions instance;

	private final Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();

	private Emotions() {
		String[] names = NAMES.split(",");
		for (int i = 0; i < names.length; i++) {
			try {
				faceMap.put("[" + names[i] + "]", R.drawable.class.getField(
						String.format(Locale.US, "f_static_%03d", i)).getInt(null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized Emotions getInstance() {
		if (instance == null) {
			instance = new Emotions();
		}
		return instance;
	}

	/** "[name]" to drawable id, in panel order */
	public Map<String, Integer> getFaceMap() {
		return faceMap;
	}

	/**
	 * The text with each known "[name]" shown as its face: as high as a line of text when small,
	 * larger otherwise. A null text gives an empty one.
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String text, boolean small) {
		if (text == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		int size = DisplayUtil.dip2px(context, small ? 20 : 30);
		Matcher matcher = TOKEN.matcher(text);
		while (matcher.find()) {
			Integer id = getInstance().getFaceMap().get(matcher.group());
			if (id != null) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
