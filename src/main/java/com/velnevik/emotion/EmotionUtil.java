/*
 * Turns bracketed emotion codes in text, such as "[微笑]", into inline images, and marks search keys
 * in red. A lazily built singleton holds an ordered map from each code to a drawable resource;
 * getInstance fills it once. Both conversion methods scan text with EMOTION_URL, look each short
 * match up in that map and attach an ImageSpan whose bitmap createEmotionBitmap rescales to a size
 * chosen by EmotionType. The two highlighting methods use no shared state and differ in how they
 * match the key.
 */
package com.velnevik.emotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <功能详细描述>表情工具类
 */
public class EmotionUtil {

    /**
     * Created and filled on the first getInstance call, guarded by that synchronized accessor.
     */
    private static EmotionUtil instance;

    /**
     * Matches a '[' then the shortest run of non-whitespace up to the next ']', so "[a] [b]"
     * yields two matches and "[a b]" none.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * 默认引用的表情个数
     */
    public static int NUM = 27;

    // 一页显示的表情个数
    public static final int NUM_PAGE = 4;

    /**
     * LinkedHashMap keeps codes in insertion order, f001 first, so iterating the map lists the
     * emotions in a stable order.
     */
    private Map<String, Integer> emotionMap = new LinkedHashMap<String, Integer>();

    private EmotionUtil() {

    }

    /**
     * synchronized makes concurrent first calls create and fill only one instance.
     */
    public static synchronized EmotionUtil getInstance() {
        if (instance == null) {
            instance = new EmotionUtil();
            // initEmotion runs before the instance is returned, so callers of getInstance get a
            // filled map.
            instance.initEmotion();
        }
        return instance;
    }

    /**
     * Public, so a repeated call re-puts the same keys; values are overwritten and the order is
     * unchanged.
     */
    public void initEmotion() {
        emotionMap.put("[调皮]", R.drawable.f001);
        emotionMap.put("[流汗]", R.drawable.f002);
        emotionMap.put("[偷笑]", R.drawable.f003);
        emotionMap.put("[再见]", R.drawable.f004);
        emotionMap.put("[敲打]", R.drawable.f005);
        emotionMap.put("[擦汗]", R.drawable.f006);
        emotionMap.put("[猪头]", R.drawable.f007);
        emotionMap.put("[玫瑰]", R.drawable.f008);
        emotionMap.put("[流泪]", R.drawable.f009);
        emotionMap.put("[大哭]", R.drawable.f010);
        emotionMap.put("[嘘]", R.drawable.f011);
        emotionMap.put("[酷]", R.drawable.f012);
        emotionMap.put("[抓狂]", R.drawable.f013);
        emotionMap.put("[委屈]", R.drawable.f014);
        emotionMap.put("[便便]", R.drawable.f015);
        emotionMap.put("[炸弹]", R.drawable.f016);
        emotionMap.put("[菜刀]", R.drawable.f017);
        emotionMap.put("[可爱]", R.drawable.f018);
        emotionMap.put("[色]", R.drawable.f019);
        emotionMap.put("[害羞]", R.drawable.f020);
        emotionMap.put("[得意]", R.drawable.f021);
        emotionMap.put("[吐]", R.drawable.f022);
        emotionMap.put("[微笑]", R.drawable.f023);
        emotionMap.put("[发怒]", R.drawable.f024);
        emotionMap.put("[尴尬]", R.drawable.f025);
        emotionMap.put("[惊恐]", R.drawable.f026);
        emotionMap.put("[冷汗]", R.drawable.f027);
        emotionMap.put("[爱心]", R.drawable.f028);
        emotionMap.put("[示爱]", R.drawable.f029);
        emotionMap.put("[白眼]", R.drawable.f030);
        emotionMap.put("[傲慢]", R.drawable.f031);
        emotionMap.put("[难过]", R.drawable.f032);
        emotionMap.put("[惊讶]", R.drawable.f033);
        emotionMap.put("[疑问]", R.drawable.f034);
        emotionMap.put("[睡]", R.drawable.f035);
        emotionMap.put("[亲亲]", R.drawable.f036);
        emotionMap.put("[憨笑]", R.drawable.f037);
        emotionMap.put("[爱情]", R.drawable.f038);
        emotionMap.put("[衰]", R.drawable.f039);
        emotionMap.put("[撇嘴]", R.drawable.f040);
        emotionMap.put("[阴险]", R.drawable.f041);
        emotionMap.put("[奋斗]", R.drawable.f042);
        emotionMap.put("[发呆]", R.drawable.f043);
        emotionMap.put("[右哼哼]", R.drawable.f044);
        emotionMap.put("[拥抱]", R.drawable.f045);
        emotionMap.put("[坏笑]", R.drawable.f046);
        emotionMap.put("[飞吻]", R.drawable.f047);
        emotionMap.put("[鄙视]", R.drawable.f048);
        emotionMap.put("[晕]", R.drawable.f049);
        emotionMap.put("[大兵]", R.drawable.f050);
        emotionMap.put("[可怜]", R.drawable.f051);
        emotionMap.put("[强]", R.drawable.f052);
        emotionMap.put("[弱]", R.drawable.f053);
        emotionMap.put("[握手]", R.drawable.f054);
        emotionMap.put("[胜利]", R.drawable.f055);
        emotionMap.put("[抱拳]", R.drawable.f056);
        emotionMap.put("[凋谢]", R.drawable.f057);
        emotionMap.put("[饭]", R.drawable.f058);
        emotionMap.put("[蛋糕]", R.drawable.f059);
        emotionMap.put("[西瓜]", R.drawable.f060);
        emotionMap.put("[啤酒]", R.drawable.f061);
        emotionMap.put("[飘虫]", R.drawable.f062);
        emotionMap.put("[勾引]", R.drawable.f063);
        emotionMap.put("[OK]", R.drawable.f064);
        emotionMap.put("[爱你]", R.drawable.f065);
        emotionMap.put("[咖啡]", R.drawable.f066);
        emotionMap.put("[钱]", R.drawable.f067);
        emotionMap.put("[月亮]", R.drawable.f068);
        emotionMap.put("[美女]", R.drawable.f069);
        emotionMap.put("[刀]", R.drawable.f070);
        emotionMap.put("[发抖]", R.drawable.f071);
        emotionMap.put("[差劲]", R.drawable.f072);
        emotionMap.put("[拳头]", R.drawable.f073);
        emotionMap.put("[心碎]", R.drawable.f074);
        emotionMap.put("[太阳]", R.drawable.f075);
        emotionMap.put("[礼物]", R.drawable.f076);
        emotionMap.put("[足球]", R.drawable.f077);
        emotionMap.put("[骷髅]", R.drawable.f078);
        emotionMap.put("[挥手]", R.drawable.f079);
        emotionMap.put("[闪电]", R.drawable.f080);
        emotionMap.put("[饥饿]", R.drawable.f081);
        emotionMap.put("[困]", R.drawable.f082);
        emotionMap.put("[咒骂]", R.drawable.f083);
        emotionMap.put("[折磨]", R.drawable.f084);
        emotionMap.put("[抠鼻]", R.drawable.f085);
        emotionMap.put("[鼓掌]", R.drawable.f086);
        emotionMap.put("[糗大了]", R.drawable.f087);
        emotionMap.put("[左哼哼]", R.drawable.f088);
        emotionMap.put("[哈欠]", R.drawable.f089);
        emotionMap.put("[快哭了]", R.drawable.f090);
        emotionMap.put("[吓]", R.drawable.f091);
        emotionMap.put("[篮球]", R.drawable.f092);
        emotionMap.put("[乒乓球]", R.drawable.f093);
        emotionMap.put("[NO]", R.drawable.f094);
        emotionMap.put("[跳跳]", R.drawable.f095);
        emotionMap.put("[怄火]", R.drawable.f096);
        emotionMap.put("[转圈]", R.drawable.f097);
        emotionMap.put("[磕头]", R.drawable.f098);
        emotionMap.put("[回头]", R.drawable.f099);
        emotionMap.put("[跳绳]", R.drawable.f100);
        emotionMap.put("[激动]", R.drawable.f101);
        emotionMap.put("[街舞]", R.drawable.f102);
        emotionMap.put("[献吻]", R.drawable.f103);
        emotionMap.put("[左太极]", R.drawable.f104);
        emotionMap.put("[右太极]", R.drawable.f105);
        emotionMap.put("[闭嘴]", R.drawable.f106);
        emotionMap.put("[呲牙]", R.drawable.f107);
    }

    /**
     * 
     * <功能详细描述> 将字符串转化为表情
     */
    @SuppressLint("NewApi")
    public CharSequence convertStringToSpannable(Context context, String src, EmotionType emotionType) {
        String tempText = "";
        // 以"["开头且以"]"结尾时在末尾补一个空格
        if (!src.startsWith("[") || !src.endsWith("]")) {
            tempText = src;

        } else {
            tempText = src + " ";
        }

        // valueOf wraps the text in a new SpannableString that receives the spans.
        SpannableString _value = SpannableString.valueOf(tempText);

        // Matching runs over the possibly padded text, so span indices refer to it.
        Matcher localMatcher = EMOTION_URL.matcher(_value);
        while (localMatcher.find()) {
            String str2 = localMatcher.group(0);
            // k and m are the match bounds, end exclusive, used directly as the span range.
            int k = localMatcher.start();
            int m = localMatcher.end();
            // Only matches under 8 characters, brackets included, are looked up; "[糗大了]" is 5
            // characters and passes, while a longer bracketed run is left as text.
            if (m - k < 8) {

                // Codes not in the map stay as plain text.
                if (emotionMap.containsKey(str2)) {
                    int faceRes = emotionMap.get(str2);
                    // A new bitmap is decoded and scaled for every match, so a text with three
                    // "[微笑]" codes decodes the resource three times.
                    ImageSpan localImageSpan = new ImageSpan(context, createEmotionBitmap(context, emotionType,
                            faceRes), DynamicDrawableSpan.ALIGN_BASELINE);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the image
                    // span.
                    _value.setSpan(localImageSpan, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }

        // Example: "hi [微笑]" yields one span over indices 3 to 7, showing the image in place of
        // "[微笑]".
        return _value;
    }

    /**
     * 
     * <功能详细描述> 将字符串转化为表情
     */
    @SuppressLint("NewApi")
    public SpannableString convertSpannableStringToEmotion(Context context, SpannableString spannable,
            EmotionType emotionType) {

        // A null input is returned as null; otherwise the same instance is modified in place and
        // returned, so any spans it already had remain.
        if (spannable != null) {
            Matcher localMatcher = EMOTION_URL.matcher(spannable);
            while (localMatcher.find()) {
                String str2 = localMatcher.group(0);
                int k = localMatcher.start();
                int m = localMatcher.end();
                // Same 8-character limit and map lookup as convertStringToSpannable.
                if (m - k < 8) {

                    if (emotionMap.containsKey(str2)) {
                        int faceRes = emotionMap.get(str2);
                        ImageSpan localImageSpan = new ImageSpan(context, createEmotionBitmap(context, emotionType,
                                faceRes), DynamicDrawableSpan.ALIGN_BASELINE);
                        spannable.setSpan(localImageSpan, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            }
        }

        return spannable;
    }

    public SpannableStringBuilder getTextStringBuilder(String str, String key) {

        // A null or empty key returns str with no spans.
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        // 其到改变单词的颜色
        // Only the first and last characters of key are compared, not the middle. For example, key
        // "abc" marks "axc" as well as "abc". A one-character key marks each occurrence of that
        // character.
        if (key != null && !"".equals(key) && key.length() > 0) {
            char startKey = key.charAt(0);
            int keyLength = key.length();
            // Multi-character keys test a window of keyLength characters starting at each index.
            if (keyLength > 1) {
                char overKey = key.charAt(keyLength - 1);
                for (int i = 0; i < str.length(); i++) {
                    char startChat = str.charAt(i);
                    // Skips start positions whose window would run past the end of str.
                    if (str.length() >= (i + keyLength)) {
                        // overChat is the last character of the window, at index i + keyLength -
                        // 1.
                        char overChat = str.charAt(i + keyLength - 1);
                        if (startChat == startKey && overChat == overKey) {
                            // Windows may overlap: str "aaa" with key "aa" marks 0 to 2 and 1 to
                            // 3.
                            style.setSpan(new ForegroundColorSpan(Color.RED), i, i + keyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            } else {
                for (int i = 0; i < str.length(); i++) {
                    char startChat = str.charAt(i);
                    if (startChat == startKey) {
                        style.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return style;
    }

    public SpannableString getTextStringHightLight(String str, String key) {

        SpannableString spannable = new SpannableString(str);

        // 文字高亮设置
        Pattern p = Pattern.compile(Pattern.quote(key));
        // Pattern.quote makes key match literally, so regex characters in it have no effect;
        // matches do not overlap, so "aaa" with key "aa" marks only 0 to 2.
        Matcher m = p.matcher(str);
        while (m.find()) {
            spannable.setSpan(new ForegroundColorSpan(Color.RED),
                    m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public Bitmap createEmotionBitmap(Context context, EmotionType emotionType, int faceRes) {

        // decodeResource returns null when the resource is not a decodable image, and this method
        // then returns null.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), faceRes);

        Bitmap newbm = null;
        if (null != bitmap) {

            // Raw size is the decoded bitmap's pixel size, which BitmapFactory may already have
            // scaled for screen density.
            int rawHeigh = bitmap.getHeight();
            int rawWidth = bitmap.getWidth();

            // Default 15dp target, kept for MESSAGE_TIP and a null emotionType; FACE_KEYBOARD and
            // MESSAGE_LIST use 30dp, CHAT_LIST 20dp.
            int newHeight = DisplayUtil.dip2px(context, 15);
            int newWidth = DisplayUtil.dip2px(context, 15);

            if (null != emotionType) {

                if (emotionType.equals(EmotionType.FACE_KEYBOARD)) {
                    newHeight = DisplayUtil.dip2px(context, 30);
                    newWidth = DisplayUtil.dip2px(context, 30);
                } else if (emotionType.equals(EmotionType.CHAT_LIST)) {
                    newHeight = DisplayUtil.dip2px(context, 20);
                    newWidth = DisplayUtil.dip2px(context, 20);
                } else if (emotionType.equals(EmotionType.MESSAGE_LIST)) {
                    newHeight = DisplayUtil.dip2px(context, 30);
                    newWidth = DisplayUtil.dip2px(context, 30);
                }
            }

            // Separate factors stretch the image to the square target regardless of aspect ratio;
            // a 90x60 source with a 45px target scales width by 0.5 and height by 0.75.
            float scaleHeight = (float) newHeight / (float) rawHeigh;

            float scaleWidth = (float) newWidth / (float) rawWidth;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // createBitmap applies the matrix to produce the scaled copy; true turns on filtering
            // to smooth it.
            newbm = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);

        }
        return newbm;
    }

    /**
     * Returns the singleton's own map, not a copy, so changes made through it affect later
     * conversions; null only when the map is empty.
     */
    public Map<String, Integer> getEmotionMap() {
        if (!emotionMap.isEmpty()){
            return emotionMap;
        } else {
            return null;
        }
    }
}
