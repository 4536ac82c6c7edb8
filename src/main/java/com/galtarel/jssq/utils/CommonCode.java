/*
 * Shared numeric constants: input lengths, request and refresh codes, a cache fraction, and the
 * timing and fling thresholds that ControlLimit and NppGestureController read.
 */
package com.galtarel.jssq.utils;

/**
 * 常量接口
 */
public interface CommonCode {
	int QR_CODE_LENGTH = 24;
	int PHONE_NUMS = 11;
	int PASSWORD_NUMS = 8;

	int NOT_UPLOAD_TO_UPLOAD = 4;


	int REFRESH_PERSON = 36;
	int REFRESH_ATTENT = 37;

	//扫描二维码
	int SCANNIN_GREQUEST_CODE = 3;
	//扫码搜索npp跳转到开始录制界面
	int SCAN_START_NPP = 5;

	//默认多大内存用作缓存
	float maxMemoryCache = 0.1F;

	//在500毫秒内不能重复执行该操作
	int minControlMSecond = 500;
	//需要下滑多少个dp才能触发下滑事件
	int minDownX = 100;

	//当更新总时间时，需要overTime大于上次时间 + 该值
	int updateVolumeStatusOffset = 500;


	float DefaultFlingMinDistance = 200F;
	float DefaultFlingMinSpeed = 300F;


}
