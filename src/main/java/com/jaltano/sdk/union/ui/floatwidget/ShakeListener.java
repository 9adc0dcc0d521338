/*
 * Reports a flip of the device, face down then face up, through OnShakeListener, using the
 * accelerometer's z value. newInstance keeps one shared instance along with the application
 * context. start looks up and registers the accelerometer, and stop unregisters it. A reading
 * below -7 arms isDown for 1.5 s. A reading above 7 while armed calls onShake and sets isShow,
 * which blocks both arming and firing for 1 s.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

@SuppressLint("NewApi")
public class ShakeListener implements SensorEventListener {
	// 速度阈值
	private static final int SPEED_THRESHOLD = 1500;
	// 两次检测的时间间隔
	private static final int UPDATE_INTERVAL_TIME = 200;
	// 传感器管理器
	private SensorManager sensorManager;
	// 传感器
	private Sensor sensor;
	// 摇晃监听接口
	private OnShakeListener onShakeListener;
	// 上下文
	private static Context context;

	// 重力感应器x,y,z轴的坐标
	private float lastX;
	private float lastY;
	private float lastZ;

	// 上次检测时间
	private long lastUpdateTime;
	private boolean isDown = false;
	private boolean isShow = false;
	public static ShakeListener instance;

	// 获取单例，首次调用时保存上下文
	public static ShakeListener newInstance(Context c) {
		// Only the first call creates the instance and stores the context. Later calls return that
		// instance and ignore their argument.
		if(instance == null){
			instance = new ShakeListener();

			context = c.getApplicationContext();
		}
		return instance;
	}

	// 开始
	@SuppressLint("NewApi")
	public void start() {
		// 获得传感器管理器
		if (sensorManager == null) {
			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}

		if (sensorManager != null) {
			// 获得重力传感器
			if (sensor == null)
				sensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		// 注册
		if (sensor != null)
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
	}

	// 停止检测
	@SuppressLint("NewApi")
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	// 设置重力感应监听器
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	// 重力感应器感应获得变化数据
	@SuppressLint("NewApi")
	public void onSensorChanged(SensorEvent event) {
		// 获得x,y,z坐标
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// 向下抛
		if (z < -7) {
			if (!isDown) {
				if(!isShow){
					isDown = true;
					new Handler().postDelayed(new Runnable() {

						public void run() {
							isDown = false;

						}
					}, 1500);
				}

			}

		}
		// 向上抬
		if (z > 7) {
			// onShake fires only if the listener was set beforehand, since it is called without a
			// null check.
			if (isDown) {
				if(!isShow){
					isShow = true;
					isDown = false;
					onShakeListener.onShake();
					new Handler().postDelayed(new Runnable() {

						public void run() {
							isShow = false;

						}
					}, 1000);
				}

			}

		}
	}

	// 传感器精度变化
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	// 摇晃监听接口
	public interface OnShakeListener {
		public void onShake();
	}
}
