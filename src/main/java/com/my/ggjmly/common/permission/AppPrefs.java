/*
 * Holds the app's stored settings in one lazily created instance: reading-voice choices,
 * background music, text volume, several version counters, VIP and SVIP quotas and dates, account
 * values and small UI flags. Most values live in a private preferences file opened once in the
 * constructor, and some go through the Prefs helper with the saved context, so a key must always
 * be read through the same path that wrote it. Getters first check contains, then do a typed read
 * inside try/catch and fall back to a fixed default when the key is absent or the read throws.
 * Setters open an editor, put one value and commit, and swallow any exception. The two
 * voice-person getters also consult AnchorManager.
 */
package com.my.ggjmly.common.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.my.ggjmly.MyApplication;
import com.my.ggjmly.bl.tts.Anchor;
import com.my.ggjmly.bl.tts.AnchorManager;

import common.common.config.Prefs;
import toolkit.core.util.text.StringUtils;

public class AppPrefs {
	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static AppPrefs _this = null;

	/**
	 * Passed to every Prefs.put and Prefs.get call, so values stored that way are tied to the
	 * object that MyApplication.getInstance() returns.
	 */
	private Context context;

	/**
	 * Backing store for every method that does not go through Prefs; opened once and shared by all
	 * calls.
	 */
	private SharedPreferences prefs;

	private AppPrefs(Context context) {

		this.context = context;

		// MODE_PRIVATE keeps the file readable and writable only by this app's own user id.
		prefs = context.getSharedPreferences("iflytts", Context.MODE_PRIVATE);
	}

	/**
	 * synchronized makes two threads racing on the first call see one instance instead of each
	 * building its own.
	 */
	public synchronized static AppPrefs getInstance() {
		if (_this == null)
			_this = new AppPrefs(MyApplication.getInstance());
		return _this;
	}

	// 反馈链接地址
	public String getFeedBackUrl() {
		// Stays "" when the key was never written or the read fails.
		String result = "";
		try {
			// The try/catch matters because getString throws ClassCastException if the key holds
			// another type; that case falls back to "" as well.
			if (prefs.contains("FeedBackUrl"))
				result = prefs.getString("FeedBackUrl", "");
		} catch (Exception ex) {
		}

		return result;
	}

	// >>>>>>>>>>>>>>>>>>>>录音样本相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	public int getRecordSamplesVersion() {
		// 0 here means no version has been stored yet.
		int result = 0;
		try {
			if (prefs.contains("RecordSamplesVersion"))
				result = prefs.getInt("RecordSamplesVersion", 0);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setRecordSamplesVersion(int value) {
		try {
			// commit writes to disk before it returns, so a following read, even from a new
			// process, sees the value; its boolean result is not checked.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("RecordSamplesVersion", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// >>>>>>>>>>>>>>>>>>>>录音样本相关参数结束<<<<<<<<<<<<<<<<<<<<<<
	// >>>>>>>>>>>>>>>>>>>>文本样本相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	public int getTextSamplesVersion() {
		int result = 0;
		try {
			if (prefs.contains("TextSamplesVersion"))
				result = prefs.getInt("TextSamplesVersion", 0);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setTextSamplesVersion(int value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("TextSamplesVersion", value);
			editor.commit();
		} catch (Exception ex) {

		}
	}

	// >>>>>>>>>>>>>>>>>>>>文本样本相关参数结束<<<<<<<<<<<<<<<<<<<<<<
	// ><><><><><><><>真人主播版本号<><><><><><><><
	public int getRealAnchorDetailVersion() {
		int result = 0;
		try {
			if (prefs.contains("RealAnchorDetailVersion"))
				result = prefs.getInt("RealAnchorDetailVersion", 0);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setRealAnchorDetailVersion(int value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("RealAnchorDetailVersion", value);
			editor.commit();
		} catch (Exception ex) {

		}
	}

	// >>>>>>>>>>>>>>>>>>>用户充值相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	public int getRechargeVersion() {
		int result = 0;
		try {
			if (prefs.contains("rechargeVersion"))
				result = prefs.getInt("rechargeVersion", 0);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setRechargeVersion(int value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("rechargeVersion", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public int getConsumeNum() {
		int result = 0;
		try {
			if (prefs.contains("consume_num"))
				result = prefs.getInt("consume_num", 0);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setConsumeNum(int value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("consume_num", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// >>>>>>>>>>>>>>>>>>>用户充值相关参数结束<<<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>主播详情版本号<<<<<<<<<<<<<<<<<<<<<<
	public int getAnchorDetailVersion() {
		// Unlike the other version counters, this one defaults to 1, both when the key is absent
		// and in getInt's fallback.
		int result = 1;
		try {
			if (prefs.contains("AnchorDetailVersion"))
				result = prefs.getInt("AnchorDetailVersion", 1);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setAnchorDetailVersion(int value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("AnchorDetailVersion", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// >>>>>>>>>>>>>>>>>>>朗读相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	public void setVoiceLanguage(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("VoiceLanguage", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public String getVoiceDegree() {
		String result = "";
		try {
			if (prefs.contains("VoiceDegree"))
				result = String.valueOf(prefs.getString("VoiceDegree", ""));
		} catch (Exception ex) {
		}

		return result;
	}

	public void setVoiceDegree(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("VoiceDegree", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public String getVoiceEmotion() {
		String result = "";
		try {
			if (prefs.contains("VoiceEmotion"))
				result = String.valueOf(prefs.getString("VoiceEmotion", ""));
		} catch (Exception ex) {
		}

		return result;
	}

	public void setVoiceEmotion(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("VoiceEmotion", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public boolean isVoiceEmotion() {
		boolean result = false;
		try {
			if (prefs.contains("IsVoiceEmotion"))
				result = prefs.getBoolean("IsVoiceEmotion", false);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setVoiceEmotionEnabled(boolean value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("IsVoiceEmotion", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public String getVoiceSpeed() {
		// The speed is stored as an int but returned as its decimal text, for example a stored 65
		// gives "65"; with nothing stored the result is "50".
		String result = "50";
		try {
			if (prefs.contains("VoiceSpeed"))
				result = String.valueOf(prefs.getInt("VoiceSpeed", 50));
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Stored as an int under the key getVoiceSpeed reads, which turns it into text on the way out.
	 */
	public void setVoiceSpeed(int value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("VoiceSpeed", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public float getTextVolume() {
		// The same 0.5f is used when the key is absent and when the read fails, so callers always
		// get a usable volume.
		float result = 0.5f;
		try {
			if (prefs.contains("TextVolume"))
				result = prefs.getFloat("TextVolume", 0.50f);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setTextVolume(float value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("TextVolume", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// >>>>>>>>>>>>>>>>>>>朗读相关参数结束<<<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>背景音乐相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	public void setBackgroundMusicUrlCopy(String value) {
		// Writes the same key as setBackgroundMusicUrl, so whichever of the two runs last decides
		// what getBackgroundMusicUrl returns.
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("BackgroundMusicUrl", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public String getVoicePersonId() {
		// Falls back to "al_sijia" in three cases: the key was never set, the stored value is that
		// id, or the read threw.
		String result = "";
		try {
			if (prefs.contains("VoicePersonId"))
				result = prefs.getString("VoicePersonId", "al_sijia");
			else
				result = "al_sijia";
		} catch (Exception ex) {
			result = "al_sijia";
		}

		// Only the default id is replaced, and explicitly storing "al_sijia" is treated the same
		// way. The replacement is not written back, so each call checks AnchorManager again.
		if (result.equals("al_sijia")) {
			// When isSiJiaEnable is false and the anchor list has entries, the first anchor's id
			// is used; with an empty list "al_sijia" is returned unchanged.
			if (!AnchorManager.instance().isSiJiaEnable) {
				int size = AnchorManager.instance().getAnchors().size();
				if (size > 0) {
					Anchor anchor = AnchorManager.instance().getAnchors().get(0);
					result = anchor.getDetail().getAnchor().getId();
				}
			}
		}

		return result;
	}

	public void setVoicePersonId(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("VoicePersonId", value);
			editor.commit();
		} catch (Exception ex) {

		}
	}

	public String getVoicePersonName() {
		// Same fallback as getVoicePersonId, keyed on the default name instead of the id.
		String result = "";
		try {
			if (prefs.contains("VoicePersonName"))
				result = prefs.getString("VoicePersonName", "思佳");
			else
				result = "思佳";
		} catch (Exception ex) {
			result = "思佳";
		}

		// This check compares only the name. A stored id and name are each swapped on their own,
		// so a caller that stored one but not the other can get an id and a name from different
		// anchors.
		if (result.equals("思佳")) {
			if (!AnchorManager.instance().isSiJiaEnable) {
				int size = AnchorManager.instance().getAnchors().size();
				if (size > 0) {
					Anchor anchor = AnchorManager.instance().getAnchors().get(0);
					result = anchor.getDetail().getAnchor().getName();
				}
			}
		}

		return result;
	}

	public void setVoicePersonName(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("VoicePersonName", value);
			editor.commit();
		} catch (Exception ex) {

		}
	}

	public boolean isBackgroundMusicEnabled() {
		// Background music counts as on until it is explicitly set to false.
		boolean result = true;
		try {
			if (prefs.contains("IsBackgroundMusic"))
				result = prefs.getBoolean("IsBackgroundMusic", true);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setBackgroundMusicEnabled(boolean value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("IsBackgroundMusic", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public int getBackgroundMusicVersion() {
		int result = 0;
		try {
			if (prefs.contains("BackgroundMusicVersion"))
				result = prefs.getInt("BackgroundMusicVersion", 0);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setBackgroundMusicVersion(int value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("BackgroundMusicVersion", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public String getBackgroundMusicName() {
		// This default name is returned until setBackgroundMusicName stores another one.
		String result = "免费音乐";
		try {
			if (prefs.contains("BackgroundMusicName"))
				result = prefs.getString("BackgroundMusicName", "免费音乐");
		} catch (Exception ex) {
		}

		return result;
	}

	public void setBackgroundMusicName(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("BackgroundMusicName", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public String getBackgroundMusicUrl() {
		String result = "";
		try {
			if (prefs.contains("BackgroundMusicUrl"))
				result = prefs.getString("BackgroundMusicUrl", "");
		} catch (Exception ex) {
		}

		return result;
	}

	public void setBackgroundMusicUrl(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("BackgroundMusicUrl", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public String getBackgroundMusicPath() {
		String result = "";
		try {
			if (prefs.contains("BackgroundMusicPath"))
				result = prefs.getString("BackgroundMusicPath", "");
		} catch (Exception ex) {
		}

		return result;
	}

	public void setBackgroundMusicPath(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("BackgroundMusicPath", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public float getBackgroundMusicVolume() {
		float result = 0.5f;
		try {
			if (prefs.contains("BackgroundMusicVolume"))
				result = prefs.getFloat("BackgroundMusicVolume", 0.5f);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setBackgroundMusicVolume(float value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("BackgroundMusicVolume", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// >>>>>>>>>>>>>>>>>>>背景音乐相关参数结束<<<<<<<<<<<<<<<<<<<<<<
	// >>>>>>>>>>>>>>>>>>>移除广告相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	public void setDelAds(boolean value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("IsDelAds", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// >>>>>>>>>>>>>>>>>>>移除广告相关参数结束<<<<<<<<<<<<<<<<<<<<<<
	// >>>>>>>>>>>>>>>>>>>下一步提示相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	public boolean isShowNextTip() {
		// The tip shows by default; setShowNextTip(false) turns it off.
		boolean result = true;
		try {
			if (prefs.contains("ISShowNextTip"))
				result = prefs.getBoolean("ISShowNextTip", true);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setShowNextTip(boolean value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ISShowNextTip", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// >>>>>>>>>>>>>>>>>>>下一步提示相关参数结束<<<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>编辑提示显示相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	public void setEditTipShown() {
		// Always stores true; nothing in this class writes false to this key.
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("edittip_hasshow", true);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// >>>>>>>>>>>>>>>>>>>编辑提示显示相关参数结束<<<<<<<<<<<<<<<<<<<<<<
	// >>>>>>>>>>>>>>>>>>>剪贴板相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	public boolean isClipboardEnabled() {
		// From API 29 (Android 10) on, this returns false whatever was stored, and the stored
		// value is only consulted on older releases.
		if (Build.VERSION.SDK_INT >= 29)
			return false;

		boolean result = true;
		try {
			if (prefs.contains("IsClipboardEnable"))
				result = prefs.getBoolean("IsClipboardEnable", true);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setClipboardEnable(boolean value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("IsClipboardEnable", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// >>>>>>>>>>>>>>>>>>>剪贴板相关参数结束<<<<<<<<<<<<<<<<<<<<<<
	// >>>>>>>>>>>>>>>>>>>图标相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	public void setAnchorIcon(String value) {
		// Goes through the Prefs helper rather than the prefs field, so the value is only
		// reachable through Prefs.get with this key.
		Prefs.put(context, "AnchorIcon", value);
	}
	// >>>>>>>>>>>>>>>>>>>图标相关参数结束<<<<<<<<<<<<<<<<<<<<<

	public void setIsShowText(String value) {
		// An empty value is stored as "0", so later numeric parsing of the value still gets a
		// number.
		if (StringUtils.isEmpty(value))
			value = "0";

		Prefs.put(context, "IsShowText", value);
	}

	public void setFreeTextNum(String value) {
		if (StringUtils.isEmpty(value))
			value = "0";

		Prefs.put(context, "FreeTextNum", value);
	}

	public void setFreeTextSize(String value) {
		if (StringUtils.isEmpty(value))
			value = "0";

		Prefs.put(context, "FreeTextSize", value);
	}

	// >>>>>>>>>>>>>>>>>>>>文本长度开始<<<<<<<<<<<<<<<<<<<<<<
	public void setVipTextSize(String value) {
		if (StringUtils.isEmpty(value))
			value = "0";

		Prefs.put(context, "VipTextSize", value);
	}

	public String getVipTextSize() {
		// The cast relies on this key holding the String that setVipTextSize writes; "0" when
		// unset.
		return (String) Prefs.get(context, "VipTextSize", "0");
	}

	public void setVipDays(String value) {
		if (StringUtils.isEmpty(value))
			value = "0";

		Prefs.put(context, "VipDays", value);
	}

	public String getVipDays() {
		return (String) Prefs.get(context, "VipDays", "0");
	}
	// >>>>>>>>>>>>>>>>>>>>文本长度结束<<<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>>VIP到期时间开始<<<<<<<<<<<<<<<<<<<<<<
	public void setVipEndTime(String value) {
		// End dates keep "" for empty input rather than "0", so getVipEndTime returns "" both when
		// unset and when cleared.
		if (StringUtils.isEmpty(value))
			value = "";

		Prefs.put(context, "VipEndTime", value);
	}

	public String getVipEndTime() {
		return (String) Prefs.get(context, "VipEndTime", "");
	}
	// >>>>>>>>>>>>>>>>>>>>VIP到期时间相关参数结束<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>>SVIP到期时间开始<<<<<<<<<<<<<<<<<<<<<<
	public void setSVipEndTime(String value) {
		if (StringUtils.isEmpty(value))
			value = "";

		Prefs.put(context, "SVipEndTime", value);
	}

	/**
	 * "" when no SVIP end time has been stored.
	 */
	public String getSVipEndTime() {
		return (String) Prefs.get(context, "SVipEndTime", "");
	}

	public void setSVipDays(String value) {
		if (StringUtils.isEmpty(value))
			value = "0";

		Prefs.put(context, "SVipDays", value);
	}

	public String getSVipDays() {
		return (String) Prefs.get(context, "SVipDays", "0");
	}
	// >>>>>>>>>>>>>>>>>>>>SVIP到期时间相关参数结束<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>>文本个数开始<<<<<<<<<<<<<<<<<<<<<<
	public void setVipTextNum(String value) {
		if (StringUtils.isEmpty(value))
			value = "0";

		// Lowercase key, read back by getVipTextNum.
		Prefs.put(context, "viptextnum", value);
	}

	public String getVipTextNum() {
		return (String) Prefs.get(context, "viptextnum", "0");
	}

	// 会员剩余字数=会员总得字数-已经用掉的字数
	public int getVipTextRemain() {
		// Both values are parsed outside any try, so a non-numeric stored value throws
		// NumberFormatException to the caller. For example, a size of "5000" and a count of "1200"
		// give 3800. When both are unset the result is 0 - 0 = 0, and it goes negative if the
		// count exceeds the size.
		int TextSize = Integer.parseInt(getVipTextSize());
		int TextNum = Integer.parseInt(getVipTextNum());

		return TextSize - TextNum;
	}
	// >>>>>>>>>>>>>>>>>>>>文本个数结束<<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>>文本个数月开始<<<<<<<<<<<<<<<<<<<<<<
	public void setVipTextNumMonth(String value) {
		// Stored under its own key, separate from the total count.
		if (StringUtils.isEmpty(value))
			value = "0";

		Prefs.put(context, "viptextnumMonth", value);
	}

	public void setSVipTextNumMonth(String value) {
		if (StringUtils.isEmpty(value))
			value = "0";

		Prefs.put(context, "sviptextnumMonth", value);
	}
	// >>>>>>>>>>>>>>>>>>>>文本个数月结束<<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>SVIP语音人开始<<<<<<<<<<<<<<<<<<<<<<
	public boolean isSVipVoicePerson() {
		boolean result = false;

		try {
			// false until setSVipVoicePerson stores a flag.
			if (prefs.contains("IsSVipVoicePerson"))
				result = prefs.getBoolean("IsSVipVoicePerson", false);
		} catch (Exception ex) {
		}

		return result;
	}

	public void setSVipVoicePerson(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();

			// Only the exact text "1" becomes true, and "0", "true" or any other text becomes
			// false. A null value throws inside the try, so nothing is written.
			editor.putBoolean("IsSVipVoicePerson", value.equals("1") ? true : false);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// >>>>>>>>>>>>>>>>>>>>SVIP语音人相关参数结束<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>升级SVIP月数开始<<<<<<<<<<<<<<<<<<<<<<
	public void setUpSVipMonth(String value) {
		// Parsed before anything is stored; bad or null input throws to the caller and leaves the
		// old value.
		int month = Integer.parseInt(value);

		// Capped at 99, so "120" is stored as "99"; negative values are not clamped.
		if (month > 99)
			month = 99;

		Prefs.put(context, "UpSVipMonth", month + "");
	}

	public String getUpSVipMonth() {
		return (String) Prefs.get(context, "UpSVipMonth", "0");
	}
	// >>>>>>>>>>>>>>>>>>>升级SVIP月数相关参数结束<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>SVIP状态开始<<<<<<<<<<<<<<<<<<<<<<
	public void setSVipStatus(String value) {
		// Stored through Prefs, while VIP status uses the prefs field, so the two statuses live in
		// different stores.
		Prefs.put(context, "SVipStatus", value);
	}

	public String getSVipStatus() {
		return (String) Prefs.get(context, "SVipStatus", "");
	}
	// >>>>>>>>>>>>>>>>>>>SVIP状态相关参数结束<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>VIP状态开始<<<<<<<<<<<<<<<<<<<<<<
	public void setVipStatus(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("VipStatus", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public String getVipStatus() {
		String result = "";
		try {
			// "" when VIP status was never stored or the read fails.
			if (prefs.contains("VipStatus"))
				result = prefs.getString("VipStatus", "");
		} catch (Exception ex) {
		}

		return result;
	}
	// >>>>>>>>>>>>>>>>>>>VIP状态参数结束<<<<<<<<<<<<<<<<<<<<

	// >>>>>>>>>>>>>>>>>>>>获取现在是哪一天<<<<<<<<<<<<<<<<<<<<<<
	public void setToday(String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("isToday", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	public String getToday() {
		// "0" is the result when no day was stored or reading it failed.
		String toDay = "";
		try {
			if (prefs.contains("isToday"))
				toDay = prefs.getString("isToday", "0");
			else
				toDay = "0";
		} catch (Exception ex) {
			toDay = "0";
		}

		return toDay;
	}
	// >>>>>>>>>>>>>>>>>>>>获取现在是哪一天参数结束<<<<<<<<<<<<<<<<<<<<

	public void setMusicStart(String value) {

		Prefs.put(context, "MusicStart", value);
	}

	public void setMusicLength(String value) {

		Prefs.put(context, "MusicLength", value);
	}

	public int getCharacterVersion() {

		// Unboxes whatever Prefs.get returns for this key, with 0 when unset; it expects the int
		// that setCharacterVersion stores.
		return (int) Prefs.get(context, "characterVersion", 0);
	}

	public void setCharacterVersion(int value) {

		Prefs.put(context, "characterVersion", value);
	}

	// >>>>>>>>>>>>>>>>>>>账号相关参数开始<<<<<<<<<<<<<<<<<<<<<<
	// Account values are only written: a logout stores "" for the texts and "-1" for the ids.
	public void setUsername(String value) {
		// Uses the shared putString helper, so a failure is swallowed just as in the other
		// setters.
		putString("Username", value);
	}

	public void setLoginType(String value) {
		putString("LoginType", value);
	}

	public void setToken(String value) {
		putString("Token", value);
	}

	public void setUserId(String value) {
		putString("UserId", value);
	}
	// >>>>>>>>>>>>>>>>>>>账号相关参数结束<<<<<<<<<<<<<<<<<<<<<<

	public void setPayResult(int value) {
		// Stored in the prefs file as an int.
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PayResult", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// Source of the text being edited (a saved work brings its own).
	public void setSource(String value) {
		putString("Source", value);
	}

	// Most anchors the anchor list shows.
	public void setMaxItems(int value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("MaxItems", value);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	// The local music picked last, stored as "name;path"; "" when there is none.
	public String getLocalMusic() {
		String result = "";
		try {
			if (prefs.contains("LocalMusic"))
				result = prefs.getString("LocalMusic", "");
		} catch (Exception ex) {
		}

		return result;
	}

	// The local music picked in the music screen, as "name;path".
	public void setLocalMusic(String value) {
		putString("LocalMusic", value);
	}

	// Whether the voice settings changed since the editor last synthesized; false until set.
	public boolean isChanged() {
		boolean result = false;
		try {
			if (prefs.contains("IsChanged"))
				result = prefs.getBoolean("IsChanged", false);
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * Common write path for string setters: one editor, one put, a synchronous commit, and any
	 * exception ignored, so a failed write leaves the old value in place.
	 */
	private void putString(String key, String value) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception ex) {
		}
	}
}
