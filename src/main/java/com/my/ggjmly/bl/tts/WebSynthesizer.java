/*
 * Turns text into speech audio by posting synthesis requests to a remote service and downloading
 * one MP3 per frame into the temp directory, reporting progress through
 * mSynthesizerManageListener. initSpeechParams reads voice and speed from AppPrefs, then either
 * treats text of up to 300 characters as one frame or asks the server to split it, which fills
 * list, mTaskId and mTotalFrames and posts the start message. startSynthesizer skips a frame whose
 * file already holds more than 1000 bytes; otherwise it calls requestSingleFrame or requestSysc,
 * whose callbacks download the audio and call onSynthesisCompleted. That method advances mFrame
 * (and muiltIndex in multi mode) and hands on to continueSynthesizer until every frame is done,
 * then calls end. Responses are dropped once cancelled or when frame, voice, speed or task no
 * longer match the current state.
 */
package com.my.ggjmly.bl.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.SynInfos;
import com.my.ggjmly.common.Analytics.EventLogger;
import com.my.ggjmly.common.download.FileDownloader;
import com.my.ggjmly.common.download.callback.ExportResultListener;
import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.network.util.PathUtils;
import com.my.ggjmly.share.http.FailureHandler;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.util.ToastHost;
import com.my.ggjmly.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;
import toolkit.core.util.text.StringUtils;

public class WebSynthesizer extends BaseSynthesizer implements ToastHost {

    /**
     * Message code the handler reacts to by starting synthesis.
     */
    private static final int MSG_START_SYNTHESIS = 1;
    private String speechRate;
    private String voiceId;
    private FileOutputStream outputStream;
    /**
     * Frame index used in place of mFrame when isMulti is set; reset to 0 before each split
     * request and incremented together with mFrame.
     */
    int muiltIndex =0;
    /**
     * Built only while the last frame is being requested and later passed to end together with the
     * frame count.
     */
    HashMap<String, Object> lastParam;
    /**
     * Text segments from the split response, indexed by frame number; the whole list is replaced
     * on each split response.
     */
    List<String> list = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_START_SYNTHESIS) {
                // isWorking must be set before the call, because startSynthesizer returns at once
                // while it is false; it also keeps repeated start messages from starting a second
                // run.
                if (!isWorking) {
                    isWorking = true;

                    startSynthesizer();
                }
            }
        }
    };
    public WebSynthesizer(Context context) {
        super(context);
    }
    /*
       单帧合成：文本不分段时直接请求合成并下载音频
     */
    private void requestSingleFrame(String str, String voiceId, String speechRate, int frame) {
        // The voiceId and speechRate parameters are snapshots that the callback compares with the
        // fields to detect a change of voice or speed; the anchor sent is read from the field.
        HashMap<String, Object> param = new HashMap<>();
        param.put("isNewText", "1");
        param.put("anchor", this.voiceId);
        param.put("anchorVolume", "50");
        param.put("speed", speechRate);
        // With emotion enabled, degree and style come from AppPrefs; otherwise all three emotion
        // values are sent as "0".
        if (AppPrefs.getInstance().isVoiceEmotion()) {
            param.put("isEmotion", "1");
            param.put("degree", AppPrefs.getInstance().getVoiceDegree());
            param.put("style", AppPrefs.getInstance().getVoiceEmotion());
        } else {
            param.put("isEmotion", "0");
            param.put("degree", "0");
            param.put("style", "0");
        }
        param.put("text", str);
        // Fixed timing and volume settings, all sent as strings; the single-frame request sends
        // textInterval "3", while the framed request sends "0".
        HashMap<String, Object> advance = new HashMap<>();
        advance.put("afterTextTime", "0");
        advance.put("beforeTextTime", "2");
        advance.put("loopTime", "1");
        advance.put("musicEndTime", "-1");
        advance.put("musicStartTime", "0");
        advance.put("musicVolumeRatio", "1");
        advance.put("textInterval", "3");
        advance.put("textVolumeRatio", "1");
        param.put("advance", advance);
        NetworkClient.post(mContext, "1001", new Gson().toJson(param), 0, new HttpCallback() {
            @Override
            public void onSuccess(String r) {
                if (isCanceled) return;
                // The result is used only if the frame, speech rate and voice still match the
                // current state, so a response to an older request is ignored.
                if (frame == mFrame && speechRate == WebSynthesizer.this.speechRate
                        && voiceId.equals(WebSynthesizer.this.voiceId)) {
                    // If the text was replaced and no longer contains the requested string, the
                    // response is stale and dropped.
                    if (!(mText.contains(str)))
                        return;
                    //判断文件当前是否存在,判断是否可用
                    if (FileUtils.exists(getFileName(mFrame)) && FileUtils.getSize(mContext, getFileName(mFrame)) > 1000L) {
                        onSynthesisCompleted();
                        return;
                    } else {
                        SynInfos synInfos =   new Gson().fromJson(r,SynInfos.class);
                        // Saved in the temp directory under a name built from the frame number,
                        // for example ".2.mp3" for frame 2.
                        FileDownloader.getInstance().download(synInfos.rawMp3Url, PathUtils.getTempDir(), "." + mFrame + ".mp3", new ExportResultListener() {
                            @Override
                            public void onError(String errorMsg) {
                                mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                            }
                            @Override
                            public void onSuccess() {
                                // mFrame may have moved on while the download ran, so the frame is
                                // checked again before advancing.
                                if (frame != mFrame) return;
                                onSynthesisCompleted();
                            }
                        });
                    }
                }
            }
            @Override
            public void onFailed(String code, String msg) {

                // Codes 100046 to 100051 all collapse into failure code "100046"; 100054 and
                // 100055 end with 100055 and then fail with "100055"; any other code ends with 500
                // and the server message.
                if (code.equals("100046") || code.equals("100047") || code.equals("100048")
                        || code.equals("100049") || code.equals("100050") || code.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                } else if ("100054".equals(code) || "100055".equals(code)) {
                    mSynthesizerManageListener.onSynthesizeEnd(Integer.valueOf("100055"), msg);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, msg);
                }
            }

            @Override
            public void onFailed(String msg) {
                // Failures that carry no code are passed to FailureHandler along with this
                // callback.
                FailureHandler.handle(this, msg);
            }
        });
    }

    /*
                 请求服务端对长文本进行分段
         */
    private void requestSpliteText() {
        HashMap<String, Object> parma = new HashMap<>();
        parma.put("text", mText);
        // Sends the whole of mText to request "1012"; the success path does not check isCanceled
        // before storing the result and posting the start message.
        NetworkClient.post(mContext, "1012", new Gson().toJson(parma), 0, new HttpCallback() {
            @Override
            public void onSuccess(String r) {
                SynInfos synInfos = new Gson().fromJson(r, SynInfos.class);
                // The segment list, task id and frame count all come from the same response, so
                // getFrameText and requestSysc index list with frame numbers below mTotalFrames.
                list = synInfos.serverUri;
                mTaskId = synInfos.taskId;
                mTotalFrames = synInfos.totalFrames;
                mHandler.sendEmptyMessage(MSG_START_SYNTHESIS);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (code.equals("100046") || code.equals("100047") || code.equals("100048")
                        || code.equals("100049") || code.equals("100050") || code.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                } else if ("100054".equals(code) || "100055".equals(code)) {
                    mSynthesizerManageListener.onSynthesizeEnd(Integer.valueOf("100055"), msg);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, msg);
                }
            }

            @Override
            public void onFailed(String msg) {

                FailureHandler.handle(this, msg);
            }
        });
    }

    /*
      分段合成：按帧请求合成并下载音频
      */
    private void requestSysc(String str, String voiceId, String speechRate, int frame,String taskId) {
        // Only the text list.get(frame) is sent; the str argument is used just for the mText
        // containment check in the callback, and taskId is a snapshot used to drop responses that
        // belong to an older split.
        HashMap<String, Object> param = new HashMap<>();
        param.put("isNewText", "1");
        param.put("anchor", this.voiceId);
        param.put("anchorVolume", "50");
        param.put("speed", speechRate);
        if (AppPrefs.getInstance().isVoiceEmotion()) {
            param.put("isEmotion", "1");
            param.put("degree", AppPrefs.getInstance().getVoiceDegree());
            param.put("style", AppPrefs.getInstance().getVoiceEmotion());
        } else {
            param.put("isEmotion", "0");
            param.put("degree", "0");
            param.put("style", "0");
        }
        param.put("currentFrame", frame+"");
        param.put("totalFrame", mTotalFrames+"");
        param.put("taskId", mTaskId);
        param.put("text", list.get(frame));
        HashMap<String, Object> advance = new HashMap<>();
        advance.put("afterTextTime", "0");
        advance.put("beforeTextTime", "2");
        advance.put("loopTime", "1");
        advance.put("musicEndTime", "-1");
        advance.put("musicStartTime", "0");
        advance.put("musicVolumeRatio", "1");
        advance.put("textInterval", "0");
        advance.put("textVolumeRatio", "1");
        param.put("advance", advance);
        // Uses mFrame rather than the frame argument; for example, with 5 frames this runs when
        // mFrame is 4.
        if(mFrame+1==mTotalFrames){
            lastParam = new HashMap<>();
            lastParam.put("currentFrame",mFrame+"");
            lastParam.put("totalFrame",mTotalFrames+"");
            lastParam.put("taskId", mTaskId);
            lastParam.put("advance",advance);
        }
        NetworkClient.post(mContext, "1014", new Gson().toJson(param), 0, new HttpCallback() {
            @Override
            public void onSuccess(String r) {
                if (isCanceled) return;
                // A new split replaces mTaskId, so a response for the previous task is discarded.
                if(!taskId.equals(mTaskId))
                    return;
                // In multi mode the current position is muiltIndex; otherwise it is mFrame.
                if(isMulti){
                    if (frame!= muiltIndex || speechRate != WebSynthesizer.this.speechRate
                            || !voiceId.equals(WebSynthesizer.this.voiceId))
                        return;
                }else{
                    if (frame != mFrame || speechRate != WebSynthesizer.this.speechRate
                            || !voiceId.equals(WebSynthesizer.this.voiceId))
                        return;
                }


                if (!(mText.contains(str)))
                    return;
                //判断文件当前是否存在,判断是否可用
                if (FileUtils.exists(getFileName(mFrame)) && FileUtils.getSize(mContext, getFileName(mFrame)) > 1000L) {
                    onSynthesisCompleted();
                    return;
                } else {
                    SynInfos synInfos =   new Gson().fromJson(r,SynInfos.class);
                    FileDownloader.getInstance().download(synInfos.rawMp3Url, PathUtils.getTempDir(), "." + mFrame + ".mp3", new ExportResultListener() {
                        @Override
                        public void onError(String errorMsg) {
                            mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                        }
                        @Override
                        public void onSuccess() {
                            // The position and task are checked again after the download, because
                            // either may have changed while it ran.
                            if(isMulti){
                                if (frame != muiltIndex ) return;
                            }else {
                                if (frame != mFrame ) return;
                            }
                            if(!taskId.equals(mTaskId))
                                return;
                            onSynthesisCompleted();
                        }
                    });
                }
            }

            @Override
            public void onFailed(String code, String msg) {

                if (code.equals("100046") || code.equals("100047") || code.equals("100048")
                        || code.equals("100049") || code.equals("100050") || code.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                }else if("100054".equals(code)||"100055".equals(code)){
                    // For 100054 and 100055 a fixed quota message is reported instead of the
                    // server message.
                    mSynthesizerManageListener.onSynthesizeEnd(Integer.valueOf("100055"),"本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包");
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                }
                else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, msg);
                }
            }

            @Override
            public void onFailed(String msg) {
                FailureHandler.handle(this, msg);
            }
        });
    }

    @Override
    public String getFrameText(int frame) {
        // With a single frame the whole text is the frame text; otherwise the segment at that
        // index, so frame must be below list.size().
        return mTotalFrames == 1 ? mText : list.get(frame);
    }

    @Override
    public void pauseSpeaking() {

    }

    @Override
    public void resumeSpeaking() {

    }

    @Override
    public void stopSpeaking() {

    }

    /**
     * 每隔三帧标记一次等待，未重置时需等待继续合成
     */

    private void resetContinueData(){
        // Runs after mFrame has been incremented, so it fires when the next frame is 4, 7, 10 and
        // so on, that is, after every third completed frame past the first.
        if((mFrame-1)>0&&(mFrame-1)%3==0) {
            isOver = true;

            // If continueSycn already set isReset, the mark is cleared at once and the counters
            // restart at 0 of 3.
            if(isReset){
                continueNum =0;
                continueSize=3;
                isOver = false;
            }
        }
    }

    /**
     * 取消当前合成并通知暂停
     */
    @Override
    public void cancel() {
        // isCanceled is set after the base cancel so that in-flight callbacks return early, and
        // isWorking is cleared so a later start message can run again.
        super.cancel();
        isCanceled = true;
        stopSpeaking();
        isWorking = false;
        if (mSynthesizerManageListener != null)
            mSynthesizerManageListener.onSynthesizePause();
    }

    @Override
    public void continueSycn() {
        // isReset is always set; if no pause mark is pending yet, it stays true so that
        // resetContinueData clears the next mark immediately.
        isReset = true;

        if(isOver){
            continueNum =0;
            continueSize=3;
            isOver = false;

            // Resumes only when frames remain, and clears isReset so the following mark pauses
            // again.
            if(mFrame<mTotalFrames){
                isReset=false;
                continueSynthesizer();
            }
        }
    }

    /**
     *  录音参数(发音人，语速等初始化）
     */
    @Override
    public void initSpeechParams() {
        // Voice and speed are copied here; the callbacks compare them with their own snapshots to
        // drop results from before a change.
        this.voiceId =AppPrefs.getInstance().getVoicePersonId();
        this.speechRate =AppPrefs.getInstance().getVoiceSpeed();
        mText = getSynText(mText, true);
        // Sync-only mode forces a single frame and posts no start message.
        if(isOnlySync){
            isWorking = true;
            mTotalFrames = 1;
            return;
        }
        // With no stored segments the task id is cleared, so the stored-task branch cannot reuse
        // an empty list.
        if(list==null||list.size()<1){
            mTaskId = "";
        }
        if (!StringUtils.isEmpty(mTaskId))   {
            // Multi mode always discards the stored task and splits again from index 0.
            if (isMulti){
                mTaskId = "";
                muiltIndex=0;
                requestSpliteText();
            }else {
                if (mText.length() <= 300) {
                    isWorking = true;
                    mTotalFrames = 1;
                } else {
                    // Reuses the stored segments without a new split; for example, a 450-character
                    // text with an existing task starts at once with list.size() frames.
                    mTotalFrames = list.size();
                    mHandler.sendEmptyMessage(MSG_START_SYNTHESIS);
                }
            }
        } else {
            if (isMulti){
                muiltIndex=0;
                requestSpliteText();
            }else  if (mText.length() <= 300) {
                isWorking = true;
                mTotalFrames = 1;
            } else {
                // Text longer than 300 characters with no stored task is sent to the server to be
                // split.
                requestSpliteText();
            }
        }
    }

    public void onSynthesisCompleted() {
        // When progress is already 100 but the output file is not playable, a language-limited
        // anchor error is reported for "ZH" or "EN" and work stops without advancing.
        if (mTotalBufferProgress == 100 && !FileUtils.isPlayable(getSynthesizerFilePath())) {
            String lg = mAnchor.getDetail().getAnchor().getLg();
            if (lg.equals("ZH")) {
                mSynthesizerManageListener.onSynthesizeEnd(10000,
                        mContext.getString(R.string.OnlyPlayChinese));
                EventLogger.logEvent(mContext, "Synthesize_ErrorCode", "sbc===当前发音人只能播放中文");
            } else if (lg.equals("EN")) {
                mSynthesizerManageListener.onSynthesizeEnd(10000,
                        mContext.getString(R.string.OnlyPlayEnglish));
                EventLogger.logEvent(mContext, "Synthesize_ErrorCode", "sbc===当前发音人只能播放英文");
            }
            isWorking = false;
            return;
        }

        // Integer division: after frame 1 of 3 the progress is (1 + 1) * 100 / 3 = 66, and after
        // the last frame it is 100.
        mTotalBufferProgress = (mFrame + 1) * 100 / mTotalFrames;
        mSynthesizerManageListener.onSynthesizeBufferProgress(
                mTotalBufferProgress);
        // The first frame signals that playback can start; later frames report their file name.
        if (mFrame == 0) {
            mSynthesizerManageListener.onSynthesizePlaying();
        } else {
            mSynthesizerManageListener.onSynthesizeFlameEnd(mFrame,
                    getFileName(mFrame));
        }
        isComplete = true;
        // mFrame advances only after the listener calls, which report the frame that just
        // finished.
        mFrame++;
        if(isMulti)
        muiltIndex ++;
        // Past the last frame, progress is pinned to 100 and end receives lastParam and the frame
        // count.
        if (mFrame >= mTotalFrames) {
            isWorking = false;
            mTotalBufferProgress = 100;
            end(lastParam,mTotalFrames);
        } else {
            resetContinueData();
            continueSynthesizer();
        }
    }
    public void requestTextControl(String num){
        // Type "2" is sent for an SVIP voice person and "1" otherwise, together with the character
        // count; the result is only shown as a toast.
        HashMap<String, Object> param = new HashMap<>();
        if(AppPrefs.getInstance().isSVipVoicePerson()){
            param.put("type", "2");
        }else {
            param.put("type", "1");
        }
        param.put("textnum", num);
        // The combine callback fires only when not continuing and a listener is set.
        if(!isContinue&&mSynthesizerManageListener!=null)
            mSynthesizerManageListener.onSynthesizeCombine(1);
        NetworkClient.post(mContext, "1155", new Gson().toJson(param), new HttpCallback() {

            @Override
            public void onSuccess(String r) {
                toast("增加虚拟消耗成功");
            }
            @Override
            public void onFailed(String msg) {
                toast("增加虚拟消耗失败"+ msg);
            }
            @Override
            public void onFailed(String code, String msg) {

                FailureHandler.handleFailure(this,code, msg);
            }
        });
    }
    @Override
    public void startSynthesizer() {
        // Does nothing unless isWorking is set, which the handler and initSpeechParams do before
        // calling.
        if (!isWorking) {
            return;
        }
        // A missing frame file clears outputStream, so an empty placeholder is created for the new
        // frame.
        if (!new File(getFileName(mFrame)).exists()) {
            outputStream=null;
        }
        // The placeholder is created only while outputStream is null; opening it truncates any
        // existing small file to zero bytes before it is closed again, and the stream stays
        // non-null afterwards.
        if (!FileUtils.exists(getFileName(mFrame))||(FileUtils.exists(getFileName(mFrame)) && FileUtils.getSize(mContext, getFileName(mFrame)) < 1000L)) {
            if (outputStream == null) {
                try {
                    outputStream = new FileOutputStream(getFileName(mFrame));
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        isComplete = false;
        // A file already larger than 1000 bytes is treated as finished, so resuming skips frames
        // that were downloaded earlier.
        if (FileUtils.exists(getFileName(mFrame)) && FileUtils.getSize(mContext, getFileName(mFrame)) > 1000) {//已经下载好
            onSynthesisCompleted();
        } else {
            // Multi mode requests by muiltIndex; otherwise a single frame sends the whole text and
            // several frames send the segment for mFrame.
            if(isMulti){
                requestSysc(list.get(muiltIndex), voiceId, speechRate, muiltIndex,mTaskId);
            }else {
                if (mTotalFrames == 1) {
                    requestSingleFrame(mText, voiceId, speechRate, mFrame);
                } else {
                    requestSysc(list.get(mFrame), voiceId, speechRate, mFrame,mTaskId);
                }
            }

        }

    }

    /**
     * All toast helpers pass this object as the ToastUtil host.
     */
    public void toast(int resId) {
        ToastUtil.show(this, resId);
    }

    public void toast(Object content) {
        ToastUtil.showObject(this, content);
    }

    public void toast(Object content, long delay) {
        ToastUtil.showObject(this, content, delay);
    }

    @Override
    public void toast(CharSequence text) {
        ToastUtil.show(this, text);
    }

}
