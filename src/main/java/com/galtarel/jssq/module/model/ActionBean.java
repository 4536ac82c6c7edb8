/*
 * Models one action message: an ACTION_TYPE plus page, step, time, user and id fields and several
 * flags. Incoming JSON goes through the JSONObject constructor, where ACTION_TYPE.parse maps wire
 * strings back to enum constants. Outgoing text is built by hand in toString, and toJSONObject
 * parses that text again before putting the stored user's id in as userId. toListString gives a
 * display variant that adds step and page depending on version and type. Parcelling needs the
 * Parcel constructor to read fields in the same order writeToParcel writes them, and equals allows
 * a small tolerance on time.
 */
package com.galtarel.jssq.module.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galtarel.jssq.utils.SharePrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionBean implements Parcelable {
    private int nppId;
    private ACTION_TYPE type;
    private int page;

    /**
     * Defaults to APP only for beans made with the no-arg constructor; the JSON constructor
     * replaces it with the parsed value, which is null when the key is absent or unknown.
     */
    private ACTION_TYPE location = ACTION_TYPE.APP;
    private int time;
    private int userId;
    private int step;
    private String source; //WEB  APP
    /**
     * Starts at HTML5_VERSION (3), but the JSON constructor overwrites it with optInt, which gives
     * 0 when the key is missing.
     */
    private int version = HTML5_VERSION; //1 代表是keynote 3代表是htm5
    /**
     * Starts as an empty string, so a fresh bean's text from toString shows an empty error rather
     * than null.
     */
    private String error = "";
    private boolean live;
    private boolean recordStatus;
    private boolean needBrowser = false;

    private static final String NPP_ID = "nppId";
    private static final String TYPE = "type";
    private static final String PAGE = "page";
    private static final String LOCATION = "location";
    private static final String ERROR = "error";
    private static final String TIME = "time";
    private static final String USER_ID = "userId";
    private static final String STEP = "step";
    private static final String SOURCE = "source";
    private static final String LIVE = "live";
    private static final String VERSION = "version"; //1 代表是ppt jpg版  3代表是新版H5版
    private static final String BROWSER = "needBrowser";
    /**
     * The wire key is recordingStatus, not the field name recordStatus, so JSON on both sides must
     * use this key.
     */
    private static final String RECORDSTATUS = "recordingStatus"; //是否录制fal：false ；true true

    public static final String WEB = "WEB";
    public static final String APP = "APP";

    public static final int IMAGE_VERSION = 1;    // ppt 图片
    public static final int HTML5_VERSION = 3;   //视频  html5
    /**
     * Same value as HTML5_VERSION, so test content takes the HTML5 branch in toListString.
     */
    public static final int TEST_VERSION = 3;    //h5 课程测试

    public enum ACTION_TYPE {
        HEARTBEAT("HEARTBEAT")      //心跳
        ,NEW("NEW")    //开始
        ,SYNC("SYNC")
        ,NEXT("NEXT")
        ,PRE("PREVIOUS")
        ,PAUSE("pause")
        ,END("END")
        ,JUMP("JUMP")
        ,RECO("RECONNECT")


        ,TEST("TEST")                      //test 测试题 进入

        ,PAGE("P")              //点击进入  目录 第几页
        ,MATERIAL("MATERIAL")   //课程材料
        ,INDEX("INDEX")         //课程目录

        ,APP("APP")

        ,RECORDING("RECORDING")    //开始录制
        ;

        /**
         * Wire string sent and matched in JSON; it differs from the constant name for PRE
         * (PREVIOUS), PAUSE (lowercase pause), RECO (RECONNECT) and PAGE (P).
         */
        private String type;

        ACTION_TYPE(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

         /**
          * Matches the input against each constant's wire string with case-sensitive equals; null,
          * empty or unmatched input gives null. For example PREVIOUS gives PRE and P gives PAGE,
          * while PAUSE in capitals gives null because the wire string is pause.
          */
         public static ACTION_TYPE parse(String s) {
            ACTION_TYPE type = null;
            if (s != null && !s.isEmpty()) {
                if (s.equals(NEW.toString())) {
                    type = ACTION_TYPE.NEW;
                } else if (s.equals(NEXT.toString())) {
                    type = ACTION_TYPE.NEXT;
                } else if (s.equals(HEARTBEAT.toString())) {
                    type = ACTION_TYPE.HEARTBEAT;
                } else if (s.equals(PRE.toString())) {
                    type = ACTION_TYPE.PRE;
                } else if (s.equals(PAUSE.toString())) {
                    type = ACTION_TYPE.PAUSE;
                } else if (s.equals(END.toString())) {
                    type = ACTION_TYPE.END;
                } else if (s.equals(JUMP.toString())) {
                    type = ACTION_TYPE.JUMP;
                } else if (s.equals(RECO.toString())) {
                    type = ACTION_TYPE.RECO;
                }else if (s.equals(PAGE.toString())) {
                     type = ACTION_TYPE.PAGE;
                 }else if (s.equals(TEST.toString())) {
                     type = ACTION_TYPE.TEST;
                 }else if (s.equals(MATERIAL.toString())) {
                     type = ACTION_TYPE.MATERIAL;
                 }else if (s.equals(INDEX.toString())) {
                     type = ACTION_TYPE.INDEX;
                 }else if (s.equals(RECORDING.toString())) {
                     type = ACTION_TYPE.RECORDING;
                 }else if (s.equals(APP.toString())) {
                     type = ACTION_TYPE.APP;
                 }else if (s.equals(SYNC.toString())) {
                     type = ACTION_TYPE.SYNC;
                 }
            }
            return type;
        }

    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getVersion() {
        return version;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ActionBean() {

    }


    /**
     * Delegates to setActionBean so copying and reassigning share one field list.
     */
    public ActionBean(ActionBean action) {
        setActionBean(action);
    }


    /**
     * Copies all 13 fields, so any field added to the class must also be added here to survive a
     * copy.
     */
    public void setActionBean(ActionBean action) {
        this.type = action.getType();
        this.nppId = action.getNppId();
        this.page = action.getPage();
        this.error = action.getError();
        this.location = action.getLocation();
        this.time = action.getTime();
        this.userId = action.getUserId();
        this.step = action.getStep();
        this.source = action.getSource();
        this.version = action.getVersion();
        this.live = action.isLive();
        this.recordStatus = action.isRecordStatus();
        this.needBrowser = action.isNeedBrowser();
    }

    /**
     * Missing keys fall back to the optXxx defaults: 0 for the ints, an empty string for error,
     * WEB for source and false for the flags. type and location become null, since optString
     * returns an empty string and parse maps that to null.
     */
    public ActionBean(JSONObject jsonObject) {

        type = ACTION_TYPE.parse(jsonObject.optString(TYPE));

        nppId = jsonObject.optInt(NPP_ID);

        page = jsonObject.optInt(PAGE);
        error = jsonObject.optString(ERROR);
        location = ACTION_TYPE.parse(jsonObject.optString(LOCATION));
        time = jsonObject.optInt(TIME);
        userId = jsonObject.optInt(USER_ID);
        step = jsonObject.optInt(STEP);
        source = jsonObject.optString(SOURCE, WEB);
        live = jsonObject.optBoolean(LIVE, false);
        recordStatus = jsonObject.optBoolean(RECORDSTATUS, false);
        needBrowser = jsonObject.optBoolean(BROWSER, false);
        version = jsonObject.optInt(VERSION);

    }

    /**
     * 包括version
     *
     * @return
     */
    @Override
    public String toString() {
        // Enum fields are written through ACTION_TYPE.toString, so parse can read them back. A
        // null enum is written as the quoted text null, which parse also turns back into null.
        StringBuilder sb = new StringBuilder();
        sb.append('{').append('"').append(NPP_ID).append("\":").append(nppId)
                .append(",\"").append(TYPE).append("\":\"").append(type).append('"')
                .append(",\"").append(TIME).append("\":").append(time)
                .append(",\"").append(USER_ID).append("\":").append(userId)
                .append(",\"").append(VERSION).append("\":").append(version)
                .append(",\"").append(SOURCE).append("\":\"").append(source).append('"')
                .append(",\"").append(PAGE).append("\":").append(page)
                .append(",\"").append(STEP).append("\":").append(step)
                .append(",\"").append(ERROR).append("\":\"").append(error).append('"')
                .append(",\"").append(LOCATION).append("\":\"").append(location).append('"')
                .append(",\"").append(LIVE).append("\":").append(live)
                .append(",\"").append(RECORDSTATUS).append("\":").append(recordStatus)
                .append(",\"").append(BROWSER).append("\":").append(needBrowser);

        if (type == ACTION_TYPE.NEW) {
            sb.append(",\"").append(VERSION).append("\":").append(version);
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * 给列表显示
     *
     * @return
     */
    public String toListString() {
        // Writes the fixed fields first, then adds step and page according to type and version.
        StringBuilder sb = new StringBuilder();
        sb.append('{')
                .append("\"").append(TYPE).append("\":\"").append(type).append('"')
                .append(",\"").append(USER_ID).append("\":").append(userId)
                .append(",\"").append(SOURCE).append("\":\"").append(source).append('"')
                .append(",\"").append(BROWSER).append("\":\"").append(needBrowser).append('"')
                .append(",\"").append(LIVE).append("\":\"").append(live).append('"')
                .append(",\"").append(RECORDSTATUS).append("\":\"").append(recordStatus).append('"')
                .append(",\"").append(NPP_ID).append("\":").append(nppId)
                .append(",\"").append(VERSION).append("\":").append(version)
                .append(",\"").append(TIME).append("\":").append(time)
                .append(",\"").append(ERROR).append("\":\"").append(error).append('"')
                .append(",\"").append(LOCATION).append("\":\"").append(location).append('"');

        // NEW actions get step and version here whatever their version is.
        if (type == ACTION_TYPE.NEW) {
            sb.append(",\"").append(STEP).append("\":").append(step);
            sb.append(",\"").append(VERSION).append("\":").append(version);
        }
        // Version 1 appends page only, and version 3 appends step and page. Any other version
        // appends neither; 0, the value a JSON message without a version key produces, is one such
        // case.
        if (version == IMAGE_VERSION) {          //keynote

            sb.append(",\"").append(PAGE).append("\":").append(page);

        } else if (version == HTML5_VERSION) {   //HTML5
            if (type == ACTION_TYPE.JUMP) {
                sb.append(",\"").append(STEP).append("\":").append(step)
                        .append(",\"").append(PAGE).append("\":").append(page);
            } else {
                sb.append(",\"").append(STEP).append("\":").append(step)
                        .append(",\"").append(PAGE).append("\":").append(page);


            }
        }

        sb.append('}');
        return sb.toString();
    }

    /**
     * If the text from toString fails to parse, the empty object created above is returned. On
     * success userId is overwritten with the id of the UserBean stored under userBean, so the
     * bean's own userId is not what goes out.
     */
    public JSONObject toJSONObject(Context context) {
        JSONObject jo = new JSONObject();
        try {
            jo = new JSONObject(this.toString());
            // getInstance is called with the context before the static getAsObject read that
            // follows.
            SharePrefHelper.getInstance(context);
            UserBean user = (UserBean) SharePrefHelper.getAsObject("userBean");
            jo.put(USER_ID, user.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public boolean isRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(boolean recordStatus) {
        this.recordStatus = recordStatus;
    }

    public ACTION_TYPE getLocation() {
        return location;
    }

    public void setLocation(ACTION_TYPE location) {
        this.location = location;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getNppId() {
        return nppId;
    }

    public void setNppId(int nppId) {
        this.nppId = nppId;
    }

    public ACTION_TYPE getType() {
        return type;
    }

    public void setType(ACTION_TYPE type) {
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isNeedBrowser() {
        return needBrowser;
    }

    public void setNeedBrowser(boolean needBrowser) {
        this.needBrowser = needBrowser;
    }

    /**
     * Compares only nppId, page, step, version and type, and counts times within 250 of each other
     * as equal. Times 1000 and 1250 match; 1000 and 1251 do not. userId, source, location, error
     * and the three flags play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActionBean)) return false;

        ActionBean that = (ActionBean) o;

        return getNppId() == that.getNppId()
                && getPage() == that.getPage()
                && getStep() == that.getStep()
                && getVersion() == that.getVersion()
                && (getType() == that.getType())
                && (Math.abs(getTime() - that.getTime()) <= 250);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nppId);
        // A null enum has no ordinal, so it is written as -1. The reader maps -1 back to null and
        // any other value through values(), so writer and reader depend on the same enum
        // declaration order.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.page);
        dest.writeString(this.error);
        dest.writeInt(this.location != null ? this.location.ordinal() : -1);
        dest.writeInt(this.time);
        dest.writeInt(this.step);
        dest.writeInt(this.version);
        dest.writeString(this.source);
        dest.writeByte(this.live ? (byte) 1 : (byte) 0);
        dest.writeByte(this.recordStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needBrowser ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes: nppId, type, page, error, location, time,
     * step, version, source, then the live, recordStatus and needBrowser bytes.
     */
    protected ActionBean(Parcel in) {
        this.nppId = in.readInt();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ACTION_TYPE.values()[tmpType];
        this.page = in.readInt();
        this.error = in.readString();
        int tmplocation = in.readInt();
        this.location = tmplocation == -1 ? null : ACTION_TYPE.values()[tmplocation];
        this.time = in.readInt();
        this.step = in.readInt();
        this.version = in.readInt();
        this.source = in.readString();
        // Any nonzero byte reads as true, matching the 1/0 bytes written for each flag.
        this.live = in.readByte() != 0;
        this.recordStatus = in.readByte() != 0;
        this.needBrowser = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ActionBean> CREATOR = new Parcelable.Creator<ActionBean>() {
        @Override
        public ActionBean createFromParcel(Parcel source) {
            return new ActionBean(source);
        }

        @Override
        public ActionBean[] newArray(int size) {
            return new ActionBean[size];
        }
    };
}
