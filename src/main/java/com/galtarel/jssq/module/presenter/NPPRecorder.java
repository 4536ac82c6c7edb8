/*
 * Records microphone audio to AMR-NB files in numbered segments under the app folder, then merges
 * them into one file when recording ends. A single shared instance holds the MediaRecorder, the
 * current file name and the segment number. startRecord or startRecordFromCrash opens a segment,
 * pauseRecord closes it, restartRecord opens the next, and endRecord closes the last and merges
 * segments 0 through num on a pool thread. While a segment records, a task on the same two-thread
 * pool polls the amplitude for the volume listener. Setup failures go to PlayerPrepareListener and
 * merge results go to RecordSaveListener.
 */
package com.galtarel.jssq.module.presenter;

import android.content.Context;
import android.media.MediaRecorder;

import com.galtarel.jssq.module.view.control.RecorderError;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NPPRecorder implements CommonString {
	private MediaRecorder recorder;
	/**
	 * Because this is static, the save listener is shared by every instance until another is set
	 * or release clears it.
	 */
	private static RecordSaveListener recordSaveListener;
	private RecordVolumeListener recordVolumeListener;

    private String fileName;
    private ExecutorService executorService;
    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile NPPRecorder instance;
    private PlayerPrepareListener playerPrepareListener;
    private static FileUtils fileUtils;

    /**
     * Index of the segment being recorded; segment n is written to <fileName>/<fileName>_n.amr
     * inside the record folder.
     */
    private int num=0;

    /**
     * These flags are read by the polling task on a pool thread, hence volatile.
     */
    private volatile boolean isPause=false;//是否暂停
    private volatile boolean isRecording =false;//是否正在录音
    private volatile boolean threadStop = false;// 线程是否停止

	Context context;

	private NPPRecorder(Context context) {
		this.context=context;

	}

	/**
	 * Only the context from the call that creates the instance is kept; contexts passed to later
	 * calls are ignored.
	 */
	public static NPPRecorder getInstance(Context context) {
		if (instance == null) {
			synchronized (NPPRecorder.class) {
				if (instance == null) {
					instance = new NPPRecorder(context);
                    fileUtils= FileUtils.getInstance(context);
                    instance.initExecutor();
				}
			}
		}
        // Makes sure the pool exists on every call, not only when the instance is first created.
        instance.initExecutor();
		return instance;
	}

    /**
     * Folder under the app path that holds one subfolder per recording name.
     */
    String RECORD_PATH="/npplist";
    /**
	 * 录制声音文件
	 */
	public void startRecord(String fileName, boolean isCrash) {
        // Set again only after the folders exist, so a start that fails before that point leaves
        // fileName null.
        this.fileName=null;
        if(isCrash){
            // After a crash, numbering resumes one past the count stored under "Num": with 3
            // stored, the first new segment is name_4. Otherwise it starts at 0.
            num=SharePrefHelper.getInstance(context).getAsInt("Num",0)+1;
        }else{
            num=0;
        }
        // Does nothing while a recorder is already held, so a second call during a recording is
        // ignored.
        if (null == recorder) {
            String fileParentPath =fileUtils.getAPPPATH()+RECORD_PATH;
            File fileParent=new File(fileParentPath);
            if(!fileParent.exists()){
                fileParent.mkdirs();
            }
            if(fileParent.exists()||fileParent.mkdirs()){
                if (recorder == null) {
                    try {
                        recorder = new MediaRecorder();
                    } catch (Exception e) {
                        if (playerPrepareListener != null) {
                            playerPrepareListener.prepareFail(RecorderError.NO_PERMISSION_BY_USER);
                        }
                        recorder = null;
                        return;
                    }

                }
                this.fileName=fileName;
                String fileSavePath=fileName+"_"+num;
                // With fileName "memo" and num 0, the folder is <app>/npplist/memo and the output
                // is <app>/npplist/memo/memo_0.amr.
                String filePathParent=fileUtils.getAPPPATH()+RECORD_PATH+"/"+this.fileName;
                File file=new File(filePathParent);
                    if (file.exists()||file.mkdirs()) {
                    String abPath=fileUtils.getAPPPATH()+RECORD_PATH+"/"+this.fileName+"/"+fileSavePath+".amr";
                    try {
                        // Source, format, encoder and output file are set in the order
                        // MediaRecorder needs before prepare. Any failure from here through
                        // start() reports NO_PERMISSION_BY_SOFT, drops the recorder and leaves
                        // isRecording as it was.
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        recorder.setOutputFile(abPath);
                    } catch (Exception e) {
                        if (playerPrepareListener != null) {
                            playerPrepareListener.prepareFail(RecorderError.NO_PERMISSION_BY_SOFT);
                        }
                        recorder = null;
                        return;
                    }
                    try {
                        recorder.prepare();
                    } catch (Exception e) {
                        if (playerPrepareListener != null) {
                            playerPrepareListener.prepareFail(RecorderError.NO_PERMISSION_BY_SOFT);
                        }
                        recorder = null;
                        return;
                    }
                    try {
                        recorder.start();
                        if (playerPrepareListener != null) {
                            playerPrepareListener.startRecord();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (playerPrepareListener != null) {
                            playerPrepareListener.prepareFail(RecorderError.NO_PERMISSION_BY_SOFT);
                        }
                        recorder = null;
                        return;
                    }
                    // The flags change only after start() succeeded, and volume polling begins
                    // only then.
                    isRecording = true;
                    isPause=false;
                    updateMicStatus();
                } else {
                    // If the name folder cannot be created, only a toast is shown and
                    // playerPrepareListener is not called.
                    UiUtils.toast(context, "创建文件失败");
                }
            } else {
                // Reached when the record folder itself cannot be created.
                if (playerPrepareListener != null) {
                    playerPrepareListener.prepareFail(RecorderError.FILE_NOT_EXISTS);
                }
            }
		}
	}

    public void setPlayerPrepareListener(PlayerPrepareListener playerPrepareListener) {
        if (this.playerPrepareListener != playerPrepareListener) {
            this.playerPrepareListener = playerPrepareListener;
        }
    }

    /**
     * Resumes a recording after a crash. restartRecord increments num first, so passing 2 records
     * the next segment as name_3.
     */
    public void startRecordFromCrash(String fileName,int num){
        this.fileName=fileName;
        this.num=num;
        restartRecord();
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Closes the current segment and marks the recording as paused; restartRecord then opens the
     * next segment. With no recorder held, nothing changes.
     */
    public void pauseRecord(){
        if (null != recorder) {
            // Polling is stopped before stop() so the task stops reading amplitude from a recorder
            // that is about to be released.
            stopUpdateMicStatus();
            try{
                recorder.stop();
                recorder.release();
            }catch(Exception e){
                e.printStackTrace();
                recorder.release();
                if(recordSaveListener!=null){
                    recordSaveListener.saveFailed(RecorderError.FILE_NOT_EXISTS);
                }
            }
            // The recorder is released and dropped even if stop() failed.
            recorder = null;
            isRecording = false;
            isPause=true;
        }
    }

    public void restartRecord(){
        // num is advanced before any setup step. For example, after a pause that ended name_0,
        // this call writes name_1.
        num++;
        try {
			recorder= new MediaRecorder();
		} catch (Exception e) {
			if(playerPrepareListener!=null){
                playerPrepareListener.prepareFail(RecorderError.NO_PERMISSION_BY_USER);
            }
			recorder = null;
			return;
		}
			// No folders are created here, so the folder for the current fileName must already
			// exist, as it does after startRecord.
			String fileSavePath=fileName+"_"+num;
            String abPath=fileUtils.getAPPPATH()+RECORD_PATH+"/"+fileName+"/"+fileSavePath+".amr";
			try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(abPath);
			} catch (Exception e) {
                if(playerPrepareListener!=null){
                    playerPrepareListener.prepareFail(RecorderError.NO_PERMISSION_BY_SOFT);
                }
				recorder = null;
				return;
			}
			try {
				recorder.prepare();
			} catch (Exception e) {
                if(playerPrepareListener!=null){
                    playerPrepareListener.prepareFail(RecorderError.NO_PERMISSION_BY_SOFT);
                }
				recorder = null;
				return;
			}
			try {
				recorder.start();
				if(playerPrepareListener!=null){
                    playerPrepareListener.startRecord();
                }
			} catch (Exception e) {
                if(playerPrepareListener!=null){
                    playerPrepareListener.prepareFail(RecorderError.NO_PERMISSION_BY_SOFT);
                }
				recorder = null;
				return;
			}
            isRecording = true;
            isPause=false;
		updateMicStatus();
    }

    /**
     * If stop() fails, the recorder is released and dropped, saveFailed is reported and the method
     * returns without merging or clearing the flags.
     */
    public void endRecord(){
        // Polling is stopped even when no recorder is held, for example when ending while paused.
        stopUpdateMicStatus();
        if(recorder!=null){
            try {
                recorder.stop();
                recorder.release();
            }catch (Exception e){
                e.printStackTrace();
                recorder.release();
                recorder = null;
                if(recordSaveListener!=null){
                    recordSaveListener.saveFailed(RecorderError.FILE_NOT_EXISTS);
                }
                return;
            }
            recorder = null;
        }
        isPause=false;
        isRecording=false;
        // The merge reads the fileName and num fields when it runs on the pool thread, not when
        // endRecord is called. Its recordSaveListener callbacks also come from that thread.
        Runnable runnable=new Runnable() {
            @Override
            public void run() {

                // For fileName "memo" this gives <app>/npplist/memo/memo. The merged file is
                // memo.amr, next to the segments memo_0.amr through memo_<num>.amr.
                String filePathPrex = fileUtils.getAPPPATH()+RECORD_PATH+"/"+fileName+
                        "/"+fileName;
                String fileSaveName=filePathPrex+".amr";
                File fileSave=new File(fileSaveName);
                if(!fileSave.exists()){
                    try {
                        fileSave.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(recordSaveListener!=null){
                            recordSaveListener.saveFailed(RecorderError.UNKNOWN_ERROR);
                        }
                        return;
                    }
                }
                FileOutputStream fout = null;
                try {
                    // FileOutputStream truncates the merged file, so an earlier merge under the
                    // same name is overwritten.
                    fout = new FileOutputStream(fileSave);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(recordSaveListener!=null){
                        recordSaveListener.saveFailed(RecorderError.FILE_NOT_EXISTS);
                    }
                    return;
                }
                FileInputStream fin;
                // The loop covers 0..num inclusive, and every segment must exist and be non-empty.
                // The first gap aborts with FILE_NOT_EXISTS, and every segment stays on disk.
                for (int i = 0; i <= num; i++) {
                    String filePathTemp=filePathPrex+"_"+i+".amr";
                    File fileTemp=new File(filePathTemp);
                    if (!fileTemp.exists()
                            || fileUtils.getSize(fileTemp) <= 0) {
                        if(recordSaveListener!=null){
                            recordSaveListener.saveFailed(RecorderError.FILE_NOT_EXISTS);
                        }
                        return;
                    }
                    try {
                        fin = new FileInputStream(fileTemp);
                        // Segments are copied in index order in blocks of up to 1024 bytes.
                        byte[] b = new byte[1024];
                        int length;
                        if (i == 0) {
                            while ((length = (fin.read(b))) != -1) {
                                fout.write(b, 0, length);
                            }
                        } else {
                            // 第二段以后的文件跳过开头六个字节的文件头
                            boolean isFirst = true;
                            while ((length = fin.read(b)) != -1) {
                                if (isFirst) {
                                    // Only the first block of a later segment is trimmed. A first
                                    // read of 1024 bytes writes bytes 6 through 1023, which is
                                    // 1018 bytes.
                                    fout.write(b, 6, length - 6);
                                    isFirst = false;
                                } else {
                                    fout.write(b, 0, length);
                                }
                            }
                        }
                        fout.flush();
                        fin.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(recordSaveListener!=null){
                            recordSaveListener.saveFailed(RecorderError.FILE_NOT_EXISTS);
                        }
                        return;
                    }
                }
                try {
                    fout.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(recordSaveListener!=null){
                        recordSaveListener.saveFailed(RecorderError.UNKNOWN_ERROR);
                    }
                    return;
                }
                // Segments are deleted only once all of them are merged.
                for (int i = 0; i <= num; i++) {
                    fileUtils.deleteFile(filePathPrex+"_"+i+".amr");
                }
                // fileName and num are reset only after a full success; after any failed step they
                // keep their values.
                NPPRecorder.this.fileName =null;
                num=0;
                if(recordSaveListener!=null){
                    recordSaveListener.saveSuccess();
                }
            }
        };
        initExecutor();
        executorService.execute(runnable);
    }

    /**
     * Clears the save and volume listeners, the pool reference and the singleton, so the next
     * getInstance builds a new object.
     */
    public void release(){
        recordSaveListener=null;
        recordVolumeListener=null;
        executorService=null;
        instance=null;
    }

	public interface RecordSaveListener{
        void saveSuccess();
        void saveFailed(RecorderError error);
    }

    public void setRecordSaveListener(RecordSaveListener recordSaveListener) {
        if (NPPRecorder.recordSaveListener != recordSaveListener) {
            NPPRecorder.recordSaveListener = recordSaveListener;
        }
    }

    public interface RecordVolumeListener{
        void listen(int volume);
    }

    public void setRecordVolumeListener(RecordVolumeListener recordVolumeListener) {
        if (this.recordVolumeListener != recordVolumeListener) {
            this.recordVolumeListener = recordVolumeListener;
        }
    }

    public boolean getIsRecording() {
        return isRecording;
    }

    public boolean getIsPause(){
        return isPause;
    }

    /**
     * True only when the current segment file has a positive size, as reported by
     * FileUtils.getSize.
     */
    private boolean checkRecordFile(){
        String fileName=fileUtils.getAPPPATH()+RECORD_PATH+"/"+this.fileName+
                "/"+this.fileName+"_"+num+".amr";
        File file=new File(fileName);
        if(fileUtils.getSize(file)>0){
            return true;
        }
        return false;
    }

    public interface PlayerPrepareListener{
        void prepareFail(RecorderError error);
        void startRecord();
    }

    /**
     * Polls getMaxAmplitude in a continuous loop while recording is on and not paused, and passes
     * on only positive values. It exits when stopUpdateMicStatus sets threadStop or when recording
     * stops or pauses. It returns at once if no volume listener is set when it starts.
     */
    private final class MicStatusRunnable implements Runnable{
        @Override
        public void run() {
            if(recordVolumeListener==null){
                return;
            }
            while(!threadStop
                    &&isRecording
                    &&!isPause){
                if(threadStop
                        ||!isRecording
                        ||isPause) return;
                // While recorder is null, the loop keeps going until one of the flags ends it.
                if(recorder==null){
                    continue;
                }
                int amplitude=0;
                try{
                    amplitude=recorder.getMaxAmplitude();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(amplitude>0){
                    recordVolumeListener.listen(amplitude);
                }
            }
        }
    }

    /**
     * threadStop is cleared before the task is submitted so the new task's loop can run. It needs
     * the pool that getInstance creates.
     */
    private void updateMicStatus() {
        threadStop=false;
        executorService.execute(new MicStatusRunnable());
    }

    private void stopUpdateMicStatus(){
        threadStop=true;
    }

    /**
     * Two fixed threads let a polling task and the merge task run at the same time.
     */
    private void initExecutor() {
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(2);
        }
    }
}
