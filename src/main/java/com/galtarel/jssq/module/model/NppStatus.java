/*
 * Groups an NppBeanS and a PptBean with a status flag, a time, a page number, a count, a recording
 * flag and a saveTimes string. Every field is reached through a plain getter and setter with no
 * checks, so any value is accepted. The class is Serializable, and NppBeanS is Serializable too.
 */
package com.galtarel.jssq.module.model;

import java.io.Serializable;

public class NppStatus implements Serializable {

    private NppBeanS nppBean;
    private PptBean pptBean;
    /**
     * Starts as false until setStatus is called.
     */
    private boolean Status = false;
    private long Time;
    /**
     * Starts at 11 unless setPage changes it.
     */
    private int page = 11;
    private int Num;
    private boolean startRecord;

    public NppBeanS getNppBean() {
        return nppBean;
    }

    public void setNppBean(NppBeanS nppBean) {
        this.nppBean = nppBean;
    }

    public PptBean getPptBean() {
        return pptBean;
    }

    public void setPptBean(PptBean pptBean) {
        this.pptBean = pptBean;
    }

    public boolean getStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int num) {
        Num = num;
    }

    public boolean isStartRecord() {
        return startRecord;
    }

    public void setStartRecord(boolean startRecord) {
        this.startRecord = startRecord;
    }

    /**
     * Starts as the text "60:00" and is only stored and returned here, never parsed.
     */
    private String saveTimes = "60:00";

    public String getSaveTimes() {
        return saveTimes;
    }

    public void setSaveTimes(String saveTimes) {
        this.saveTimes = saveTimes;
    }

    @Override
    public String toString() {
        // Embeds nppBean's own toString output, which lists its fields, and pptBean's toString
        // output.
        return "NppStatus{" +
                "nppBean=" + nppBean +
                ", pptBean=" + pptBean +
                ", Status=" + Status +
                ", Time=" + Time +
                ", page=" + page +
                ", Num=" + Num +
                ", startRecord=" + startRecord +
                ", saveTimes=" + saveTimes +
                '}';
    }
}
