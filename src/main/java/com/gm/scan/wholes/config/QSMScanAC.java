/*
 * Holds app settings in one lazily created shared instance: code and tem live only in memory,
 * starting at "0" and 26.0, while push, vibration, decimal places and the science flag are read
 * from and written to FastMmkvUtil under fixed keys, so they outlast the instance.
 */
package com.gm.scan.wholes.config;

import com.gm.scan.wholes.util.FastMmkvUtil;

public class QSMScanAC {
    //单列模式
    public static volatile QSMScanAC instance;
    public String code = "0";
    public double tem = 26.0;

    public static QSMScanAC getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops a thread
        // that waited on the lock from creating a second instance.
        if (instance == null) {
            synchronized (QSMScanAC.class) {
                if (instance == null) {
                    instance = new QSMScanAC();
                }
            }
        }
        return instance;
    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    //推送
    public boolean getPush() {
        return FastMmkvUtil.getBooleanNew("person_push");
    }

    public void setPush(boolean person) {
        FastMmkvUtil.set("person_push", person);
    }

    //振动
    public boolean getVibration() {
        return FastMmkvUtil.getBooleanNew("vibration");
    }

    public void setVibration(boolean vibration) {
        FastMmkvUtil.set("vibration", vibration);
    }

    //小数点位数
    public int getDecimalPoint() {
        // Returns 0 when no value is stored under point.
        return FastMmkvUtil.getInt("point", 0);
    }

    public void setDecimalPoint(int decimalPoint) {
        FastMmkvUtil.setInt("point", decimalPoint);
    }

    //科学计数
    public boolean getScience() {
        return FastMmkvUtil.getBoolean("science");
    }

    public void setScience(boolean science) {
        FastMmkvUtil.set("science", science);
    }
    public double getTem() {
        return tem;
    }

    public void setTem ( double tem ) {
        this.tem = tem;
    }
}
