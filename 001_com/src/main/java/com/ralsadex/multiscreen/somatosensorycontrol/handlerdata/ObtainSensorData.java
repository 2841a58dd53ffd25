/*
 * Collects readings from eight sensor types and batches them into one string sent through
 * SensorSendingThread about every 40 ms. Each type adds at most one reading per batch: its flag is
 * cleared when its reading is packed, and all flags are reset after each send. sendSensorList
 * sends one string marking which of types 1 to 13 the device has. setThread must be called before
 * registSensor or sendSensorList, and unRegistSensor stops all callbacks.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.handlerdata;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.ralsadex.multiscreen.somatosensorycontrol.client.SensorSendingThread;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.SensorEventStruct;

import java.util.List;

public class ObtainSensorData {
	
	// 传感器管理辅助类
	private SensorManager mSensorManager = null;

	// 传感器发送数据打包类,设定一定时间间隔发送打包后数据
	private SensorSendingThread mSendingThread = null;

	private SensorEventStruct mSensorEvent = null;

	// 打包后待发送的数据
	private String sensorDataString = null;

	// 判断是否经过40ms再次发送传感器获得的数据
	private long startTime = 0;

	// 检查重复数据标志
	private boolean ACCFlag = true;
	private boolean LIGFlag = true;
	private boolean GYRFlag = true;
	private boolean MAGFlag = true;
	private boolean ORIFlag = true;
	private boolean PREFlag = true;
	private boolean PROFlag = true;
	private boolean TEMFlag = true;
	private boolean GRAFlag = true;
	private boolean LINFlag = true;
	private boolean POTFlag = true;
	private boolean AMBFlag = true;
	private boolean RELFlag = true;
	
	// 传感器监听器
	SensorEventListener sEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			// The numbers are the Sensor.TYPE_* values registered in registSensor. In a fast
			// accelerometer stream only the first event of each window is packed and the rest are
			// dropped until the flags reset.
			if (ACCFlag && event.sensor.getType() == 1) {
				packageSensorEventData(event, 1);
				ACCFlag = false;
			} else if (LIGFlag && event.sensor.getType() == 5) {
				packageSensorEventData(event, 5);
				LIGFlag = false;
			} else if (GYRFlag && event.sensor.getType() == 4) {
				packageSensorEventData(event, 4);
				GYRFlag = false;
			} else if (MAGFlag && event.sensor.getType() == 2) {
				packageSensorEventData(event, 2);
				MAGFlag = false;
			} else if (ORIFlag && event.sensor.getType() == 3) {
				packageSensorEventData(event, 3);
				ORIFlag = false;
			} else if (PREFlag && event.sensor.getType() == 6) {
				packageSensorEventData(event, 6);
				PREFlag = false;
			} else if (PROFlag && event.sensor.getType() == 8) {
				packageSensorEventData(event, 8);
				PROFlag = false;
			} else if (TEMFlag && event.sensor.getType() == 7) {
				packageSensorEventData(event, 7);
				TEMFlag = false;
			}
			
			// Checked on every event after packing, so the event that triggers a send was already
			// packed if its flag was set.
			if ((SystemClock.elapsedRealtime() - startTime) >= 40) {
				mSendingThread.setData(sensorDataString);
				startTime = SystemClock.elapsedRealtime();
				// Clearing the buffer lets packageSensorEventData start the next batch with a
				// plain assignment.
				sensorDataString = null;
				ACCFlag = true;
				LIGFlag = true;
				GYRFlag = true;
				MAGFlag = true;
				ORIFlag = true;
				PREFlag = true;
				PROFlag = true;
				TEMFlag = true;
				GRAFlag = true;
				LINFlag = true;
				POTFlag = true;
				AMBFlag = true;
				RELFlag = true;
			}

		}
	};
	public ObtainSensorData(SensorManager mSensorManager) {
		this.mSensorManager = mSensorManager;
		mSensorEvent = new SensorEventStruct();
	}

	/**
	 * Builds "1", a split char, then each of the 13 entries followed by a split char, then the end
	 * char; temp needs at least 13 entries or indexing fails.
	 */
	public String listToString(int[] temp) {
		String sendString = null;
		String endChar = Character.toString((char) 38);
		String splitChar = Character.toString((char) 64);
		sendString = Integer.toString(1);
		sendString = sendString + splitChar;
		for (int i = 0; i < 13; i++) {
			sendString = sendString + Integer.toString(temp[i]) + splitChar;
		}
		sendString = sendString + endChar;
		return sendString;
	}

	/**
	 * 
	 * 将传感器数据打包
	 * 
	 * @param event
	 * 
	 * @param mSensorType
	 */
	private void packageSensorEventData(SensorEvent event, int mSensorType) {
		String tempString = null;
		// 按照数据格式打包数据为String类型
		tempString = mSensorEvent.dataToString(event.values[0], event.values.length > 1 ? event.values[1] : 0f,
				event.values.length > 2 ? event.values[2] : 0f, mSensorType,
				event.accuracy, event.timestamp);

		// 串接String类型的传感器数据
		if (sensorDataString == null) {
			sensorDataString = tempString;
		} else {
			sensorDataString += tempString;
		}

	}

	/**
	 * 注册传感器
	 * 
	 */
	public void registSensor() {
		
		// Restarting the timer here means the first batch goes out about 40 ms after registration.
		startTime = SystemClock.elapsedRealtime();

		// SENSOR_DELAY_FASTEST delivers events as fast as the hardware allows, so the 40 ms window
		// sets the outgoing rate; the results of registerListener are not checked.
		mSensorManager.registerListener(sEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);

		mSensorManager.registerListener(sEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
				SensorManager.SENSOR_DELAY_FASTEST);

		mSensorManager.registerListener(sEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
				SensorManager.SENSOR_DELAY_FASTEST);

		mSensorManager.registerListener(sEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_FASTEST);

		mSensorManager.registerListener(sEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_FASTEST);

		mSensorManager.registerListener(sEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
				SensorManager.SENSOR_DELAY_FASTEST);

		mSensorManager.registerListener(sEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
				SensorManager.SENSOR_DELAY_FASTEST);

		mSensorManager.registerListener(sEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE),
				SensorManager.SENSOR_DELAY_FASTEST);

	}

	/**
	 * 发送传感器列表
	 */
	public void sendSensorList() {
		List<Sensor> allSensors;
		int[] sensorList = new int[13];
		// 未提供的传感器类型标记为-1
		for (int i = 0; i < 13; i++) {
			// Each absent type keeps -1, so the receiver sees a fixed 13-slot list.
			sensorList[i] = -1;
		}
		// 获取全部传感器
		allSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : allSensors) {
			// 只记录列表能容纳的类型
			if (sensor.getType() >= 1 && sensor.getType() <= 13) {
				// Slot is the type minus 1 and holds the type itself; a gyroscope (type 4) writes
				// 4 at index 3.
				sensorList[sensor.getType() - 1] = sensor.getType();
			}
		}
		String sensorString = listToString(sensorList);
		mSendingThread.setData(sensorString);
	}
	
	/**
	 * 设定数据打包线程
	 * 
	 * @param mThread
	 *            数据打包线程
	 */
	public void setThread(SensorSendingThread mThread) {
		this.mSendingThread = mThread;
	}

	/**
	 * 销毁传感器事件
	 */
	public void unRegistSensor() {
		// Unregistering the listener alone removes it from every sensor it was registered for.
		mSensorManager.unregisterListener(sEventListener);
	}
}
