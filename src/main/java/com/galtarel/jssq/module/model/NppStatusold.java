/*
 * Keeps the state of one recording (status, segment count, network flag, time, live flag) in one
 * shared instance and stores it as a key=value text file named nppId + ".status" under the app
 * path's npplist/nppId folder. The one-argument constructor asks FileUtils for an existing status
 * file, takes the id from its name, reads the file through a listener, parses it line by line,
 * then checks that the expected .amr files exist and writes the corrected state back.
 * saveStatusFile writes the current fields. clear deletes the file, and release drops the shared
 * instance so the next getInstance builds a new one. The state can also be passed in a Parcel.
 */
package com.galtarel.jssq.module.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galtarel.jssq.utils.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class NppStatusold implements Parcelable{

    public static final String KEY = "NppStatusold";

    /**
     * Status values stored under the status key; each constant's text equals its name, so what
     * saveStatusFile writes is exactly what parse accepts.
     */
    public enum Status {
        UNKNOWN("UNKNOWN"),
        RECORDING("RECORDING"),
        FINISH("FINISH");
        private String string;

        private Status(String string) {
            this.string = string;
        }

        @Override
        public String toString() {
            return string;
        }

        /**
         * Null, empty or any other text gives UNKNOWN; the match is case-sensitive, so "recording"
         * is UNKNOWN too.
         */
        public static Status parse(String value) {
            if (value == null || value.isEmpty()) {
                return UNKNOWN;
            }
            if (value.equals(RECORDING.toString())) {
                return RECORDING;
            }
            if (value.equals(FINISH.toString())) {
                return FINISH;
            }
            return UNKNOWN;
        }
    }

    private NppStatusold(Context context) {
        this.context = context;
        fileUtils = FileUtils.getInstance(context);
        String fileName = fileUtils.getNppStatusFileInThread();
        if (fileName == null) {
            status = Status.UNKNOWN;
        } else {
            // The file name must contain ".status": "a1.status" gives the id "a1", while a name
            // without it makes lastIndexOf return -1 and substring throw.
            nppId = fileName.substring(0, fileName.lastIndexOf(".status"));
            // RecordPath is static, so all instances share it and it holds whatever the last
            // constructor set.
            RecordPath= FileUtils.getAPPPATH() + "/npplist/" + nppId;
            readStatusFile();
        }
    }

    /**
     * Sets up a known id without reading any file; status stays null until a setter assigns it.
     */
    private NppStatusold(Context context,String nppId) {
        this.context = context;
        fileUtils = FileUtils.getInstance(context);
        RecordPath= FileUtils.getAPPPATH() + "/npplist/" + nppId;
        this.nppId=nppId;
    }


    /**
     * Double-checked locking on the volatile instance field, so a single object is built even when
     * several threads call at once.
     */
    public static NppStatusold getInstance(Context context) {
        if (instance == null) {
            synchronized (NppStatusold.class) {
                if (instance == null) {
                    instance = new NppStatusold(context);
                }
            }
        }
        return instance;
    }
    /**
     * Uses the same locking as the one-argument form; if an instance already exists, nppId is
     * ignored and that instance is returned.
     */
    public static NppStatusold getInstance(Context context,String nppId) {
        if (instance == null) {
            synchronized (NppStatusold.class) {
                if (instance == null) {
                    instance = new NppStatusold(context,nppId);
                }
            }
        }
        return instance;
    }

    Context context;
    private FileUtils fileUtils;
    private static final String STATUS = "status";
    private static final String RECORD_NUM = "recordNum";
    private static final String THROUGH_NET="throughNet";
    private static final String TIME="time";
    private static final String LIVE = "live";

    private static String RecordPath;

    private Status status;
    private int recordNum;
    private String nppId;
    private boolean throughNet;
    private int time;
    private boolean live;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }


    public String getNppId() {
        return nppId;
    }

    public void setNppId(String nppId) {
        this.nppId = nppId;
    }

    public boolean isThroughNet() {
        return throughNet;
    }

    public void setThroughNet(boolean throughNet) {
        this.throughNet = throughNet;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    private static volatile NppStatusold instance = null;


    /**
     * Deletes this id's status file, then release drops the shared instance.
     */
    public void clear() {
        FileUtils.deleteFile( RecordPath+"/"+ nppId + ".status");
        release();
    }

    /**
     * After this, getInstance builds a new object; this one keeps its fields but has no FileUtils.
     */
    public void release() {
        fileUtils = null;
        instance = null;
    }

    /**
     * Writes key=value lines, for example status=RECORDING, throughNet=false, time=30, live=true,
     * recordNum=2; recordNum is added only while RECORDING. Nothing is written for UNKNOWN or a
     * null id.
     */
    public void saveStatusFile() {
        if (status == Status.UNKNOWN) {
            return;
        }
        if (nppId == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(STATUS).append('=').append(status.toString()).append('\n')
                .append(THROUGH_NET).append('=').append(throughNet) .append('\n')
                .append(TIME).append('=').append(time) .append('\n')
                .append(LIVE).append('=').append(live);
        if (status == Status.RECORDING) {
            builder.append('\n').append(RECORD_NUM).append('=').append(recordNum);
        }
        if (fileUtils == null) {
            fileUtils = FileUtils.getInstance(context);
        } else {
            fileUtils.saveFile(builder.toString().getBytes(), RecordPath, nppId + ".status",false,null);
        }
    }

    private void readStatusFile() {
        // The result comes through the listener: on success the text is parsed and the audio files
        // are checked, and on failure the state becomes UNKNOWN.
        fileUtils.readFileInThread(RecordPath +"/"+ nppId + ".status", new FileUtils.FileReadListener() {
            @Override
            public void readSuccess(InputStream is) {
                try {
                    ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
                    int c;
                    // Copies the stream one byte at a time; toString then decodes the bytes with
                    // the platform default charset.
                    while ((c=is.read())!=-1){
                        byteArrayOutputStream.write(c);
                    }
                    processFileString(byteArrayOutputStream.toString());
                    checkAudioFile();
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    status = Status.UNKNOWN;
                }
            }

            @Override
            public void readFailed(String failInfo) {
                status = Status.UNKNOWN;
            }
        });
    }

    /**
     * With id "a1", recordNum 3 and RECORDING, the check looks for a1_3.amr and, if that is
     * missing, for a1.amr. The state becomes FINISH if a1.amr exists and UNKNOWN if it does not.
     * For FINISH, a missing a1.amr gives UNKNOWN.
     */
    private void checkAudioFile() {
        if (status == Status.RECORDING) {
            if (!fileUtils.exist( RecordPath+"/"+ nppId + "_" + recordNum + ".amr")) {
                if (fileUtils.exist( RecordPath+"/"+ nppId + ".amr")) {
                    status = Status.FINISH;
                } else {
                    status = Status.UNKNOWN;
                }
            }
        } else if (status == Status.FINISH) {
            if (!fileUtils.exist( RecordPath+"/"+ nppId + ".amr")) {
                status = Status.UNKNOWN;
            }
        }
        // Stores the checked status; if it became UNKNOWN, saveStatusFile writes nothing.
        saveStatusFile();
    }

    /**
     * Lines are applied in order, and keys it does not recognise are skipped. Parsing stops at the
     * first line without '=' or with a bad number. For "status=RECORDING\ntime=12\nrecordNum=3"
     * the result is RECORDING, time 12 and recordNum 3.
     */
    private void processFileString(String content) {
        if (content == null || content.isEmpty()) {
            status = Status.UNKNOWN;
            return;
        }
        if (content.contains("\n")) {
            String[] strings = content.split("\n");
            int l = strings.length;
            for (int i = 0; i < l; i++) {
                if (!processString(strings[i])) {
                    break;
                }
            }
        } else {
            processString(content);
        }
    }

    private boolean processString(String content) {
        boolean success = true;
        if (!content.contains("=")) {
            return false;
        }
        // A limit of 2 splits at the first '=' only, so a value may itself contain '='.
        String[] strings = content.split("=", 2);
        if (STATUS.equals(strings[0])) {
            status = Status.parse(strings[1]);
        } else if (RECORD_NUM.equals(strings[0])) {
            try {
                // A count that is not a number, such as "x", sets the state to UNKNOWN and stops
                // parsing of the later lines.
                recordNum = Integer.parseInt(strings[1]);
            } catch (Exception e) {
                status = Status.UNKNOWN;
                success = false;
            }
        }else if(THROUGH_NET.equals(strings[0])){
            try {
                // parseBoolean gives true only for "true" in any letter case, and false for any
                // other text.
                throughNet=Boolean.parseBoolean(strings[1]);
            } catch (Exception e) {
                status = Status.UNKNOWN;
                success = false;
            }
        }else if(TIME.equals(strings[0])){
            try {
                time=Integer.parseInt(strings[1]);
            } catch (Exception e) {
                status = Status.UNKNOWN;
                success = false;
            }
        }else if(LIVE.equals(strings[0])){
            try {
                live=Boolean.parseBoolean(strings[1]);
            } catch (Exception e) {
                status = Status.UNKNOWN;
                success = false;
            }
        }
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status is stored by its ordinal, or -1 for null, so decoding through values()[i] depends
        // on the order in which the enum constants are declared.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeInt(this.recordNum);
        dest.writeByte(this.throughNet ? (byte) 1 : (byte) 0);
        dest.writeInt(this.time);
        dest.writeByte(this.live ? (byte) 1 : (byte) 0);
        dest.writeString(this.nppId);
    }

    /**
     * Reads values in the same order writeToParcel wrote them; context and fileUtils stay null on
     * an object built this way.
     */
    protected NppStatusold(Parcel in) {
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        this.recordNum = in.readInt();
        this.throughNet = in.readByte() != 0;
        this.time = in.readInt();
        this.live = in.readByte() != 0;
        this.nppId = in.readString();
    }

    public static final Parcelable.Creator<NppStatusold> CREATOR = new Parcelable.Creator<NppStatusold>() {
        @Override
        public NppStatusold createFromParcel(Parcel source) {
            return new NppStatusold(source);
        }

        @Override
        public NppStatusold[] newArray(int size) {
            return new NppStatusold[size];
        }
    };
}
