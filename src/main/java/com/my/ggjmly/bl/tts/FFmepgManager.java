/*
 * Builds FFmpeg command strings for audio jobs (joining, cutting, silence, mixing, channel and
 * format conversion, embedding a cover) and runs them through mobile-ffmpeg. Methods that take no
 * callback call FFmpeg.execute directly, so the command runs on the caller's thread and its return
 * code is dropped. Methods that take an ExportHelperFactory go through doCommand, which hops to
 * the main thread and starts an AsyncSingleFFmpegExecuteTask on the AsyncTask thread pool, then
 * reports the return code and output to the callback. mp3ToMp4 hands its work to ImageToVideoTask.
 */
package com.my.ggjmly.bl.tts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.util.SingleExecuteCallback;
import com.arthenica.mobileffmpeg.util.AsyncSingleFFmpegExecuteTask;
import com.my.ggjmly.common.callback.ExportHelperFactory;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.ffmpeg.ImageToVideoTask;
import com.my.ggjmly.common.permission.AnchorJsonParser;

public class FFmepgManager {

    private Context mContext;
    /**
     * Created lazily by getInstance and shared by every caller; some operations are static and do
     * not need it.
     */
    private static FFmepgManager mInstance;


    private FFmepgManager() {
    }

    public static FFmepgManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (FFmepgManager.class) {
                if (mInstance == null) {
                    mInstance = new FFmepgManager();
                }
            }
        }
        return mInstance;
    }


    //转码
    public static void mp3ToMp4(String cover, String mp3, String mp4, HttpCallback httpCallback) {
        // The task object is not stored and nothing is returned, so completion is reported only
        // through httpCallback.
        new ImageToVideoTask(cover, mp3, mp4, httpCallback);
    }

    /**
     * 拼接mp3
     *
     * @param input  输入路径，不同音频文件路径之间用|隔开
     * @param output 输出路径
     */
    public void combineMp3(String input, String output) {
        //1 合并
        String combineCommand = " -i \"concat:" + input + "\" -acodec copy -y " + output;
        //2 导出
        doCommand(combineCommand,null);
    }

    /**
     * 裁剪mp3
     *
     * @param input  音频输入路径
     * @param from   开始时间
     * @param length 裁剪长度
     */
    public void cutMp3(String input, String from, String length, ExportHelperFactory callback) {
        //-ss表示开始时间,-t表示裁剪长度
        String cutCommand = " -y -i \"" + input + "\" -ss " + from + " -t " + length + " "
                + AnchorJsonParser.getCodecOptions();
        // from and length are inserted verbatim after -ss and -t. For example, from "5" and length
        // "10" keep the span from second 5 to second 15. The codec options from AnchorJsonParser
        // are appended at the end.
        doCommand(cutCommand, callback);
    }


    public static void delayMp3(String delay,String output){
        // For example, delay "1.5" makes 1.5 seconds of silence from anullsrc at 16000 Hz mono,
        // written as 2 channels at 16000 Hz; -y overwrites output. The call blocks until ffmpeg
        // ends.
        String command = " -f lavfi -t "+delay+" -i anullsrc=16000:cl=mono -ac 2 -ar 16000 "+output+" -y";

        //生成静音音频
        com.arthenica.mobileffmpeg.FFmpeg.execute (command);
    }

    /**
     * 声音混合
     * */
    public void mixMp3(String input1, String input2, String length,
                       String voice1, String voice2, String output,
                       ExportHelperFactory callback){

        //-i 输入路径 -vn 音频文件   adelay=（1st input，2nd input）延迟（声道1，声道2）
        // length输入时长
        String mixCommand = " -i  \"" + input1 + "\" -vn -i " + input2 +
                " -vn -y  -filter_complex [0:a]volume=1.0[d0];[d0]aloop=loop=-1:size=2e+09[aconcat];" +
                "[aconcat]atrim="+length+",volume="+voice1+":eval=frame[acut];[1]adelay=1.0|1.0,volume="+voice2+"[del1]" +
                ";[acut][del1]amix=2:duration=longest " + output;


        // The filter graph loops input1 endlessly, passes length to atrim and scales it by voice1.
        // It delays input2 by 1.0 on each channel and scales it by voice2. amix with
        // duration=longest then combines the two into output.
        doCommand(mixCommand,callback);
    }


    public void monoToDual(String input, String output,ExportHelperFactory callback) {
        // -ac 2 makes the output two-channel. The paths are not quoted, so they must not contain
        // spaces.
        String mixCommand = " -i "+input+" -ac 2 "+output;
        doCommand(mixCommand,callback);
    }

    //mp3增加封面
    public void mp3AddFace(String face, String mp3, String output) {
        // -map 0:0 takes the first stream of the mp3 and -map 1:0 takes the image. -c copy avoids
        // re-encoding, and the image stream is tagged as the front cover in an ID3v2.3 header.
        String mixCommand = " -i " + mp3 + " -i " + face + " -map 0:0 -map 1:0 -c copy -id3v2_version 3 " +
                "-metadata:s:v title=\"Album cover\" -metadata:s:v comment=\"Cover (Front)\" " + output;
        com.arthenica.mobileffmpeg.FFmpeg.execute (mixCommand);
    }

    /**
     * mp3解码保存为pcm
     *
     * @param input  mp3输入路径
     * @param output 输出路径
     */
    public void mp3ToPcm(String input, final String output) {
        // The output is headerless signed 16-bit little-endian mono at 16000 Hz, so each second of
        // audio takes 16000 × 2 = 32000 bytes. The call blocks until ffmpeg ends.
        String cutCommand = " -y -i \"" + input + "\" -acodec pcm_s16le -f s16le -ac 1 -ar 16000 \"" + output + "\"";
        com.arthenica.mobileffmpeg.FFmpeg.execute (cutCommand);
    }

    /**
     * 把pcm文件保存为mp3
     *
     * @param input  pcm文件输入路径
     * @param output mp3文件输出路径
     */
    public void pcmToMp3(String input, String output, ExportHelperFactory callback) {
        //调用执行--编码  可能会耗时,开子线程
        String cutCommand = " -y -f s16be -ac 1 -ar 16000 -acodec pcm_s16le -i \"" + input + "\" \"" + output + "\"";
        // Raw PCM carries no header, so the rate and channel options given before -i must match
        // how the file was written, for example the mono 16000 Hz that mp3ToPcm produces.
        doCommand(cutCommand,callback);
    }

    public void wavToMp3(String input, String output, ExportHelperFactory callback) {
        // -f mp3 forces MP3 output whatever the extension of output is. The audio is re-encoded
        // with libmp3lame to mono at 16000 Hz.
        String cutCommand = " -i \"" + input + "\" -f mp3 -ac 1 -ar 16000 -acodec libmp3lame -y "
                + output;
        doCommand(cutCommand,callback);
    }

    /**
     * With a null callback the command blocks the current thread and its result is discarded.
     * Otherwise the command is started asynchronously and its result goes to the callback.
     */
    private void doCommand(String command,ExportHelperFactory callback){
        if(callback == null){
            com.arthenica.mobileffmpeg.FFmpeg.execute(command);
        }else {
            // A new main-looper Handler is created per call, and the empty message makes
            // handleMessage run on the main thread, where AsyncTask instances are meant to be
            // started.
            new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    executeAsync(new SingleExecuteCallback() {
                        @Override
                        public void apply(int rc, String output) {
                            if(callback!=null){
                                // Forwards ffmpeg's return code and output string unchanged, on
                                // whichever thread the library delivers them.
                                callback.onComplete(rc,output);
                            }
                        }
                    },command);
                }
            }.sendEmptyMessage(0);
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets several commands run at the same time, unlike AsyncTask's default
     * serial execution.
     */
    public void executeAsync(SingleExecuteCallback callBack, String cmd) {
        new AsyncSingleFFmpegExecuteTask(cmd, callBack).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR
        );
    }
}
