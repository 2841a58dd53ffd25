/*
 * Turns touches on a LinearLayout into pointer-protocol strings and hands each to
 * TouchDataExchangeThread through setKey. onTouch scales view coordinates to the target screen
 * size and sets packageFlag to an event code (1 down, 2 extra finger down, 3 one-finger move, 4
 * multi-finger move, 5 a finger lifted while others stay, 6 last finger up). handleData then
 * updates the last point, event count and travelled distance. The packageData overloads read
 * packageFlag again to build the string: single-finger motion becomes relative deltas, a short tap
 * a click, and two-finger gestures absolute positions of both fingers. setThread must be called
 * before the first touch.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.handlerdata;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsadex.multiscreen.somatosensorycontrol.client.TouchDataExchangeThread;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.InputDataStructure;

/**
 * 触摸屏和鼠标手势识别类
 */
public class MouseAndTouchPadGestureDetector implements View.OnTouchListener {

	// 打印标签
	private static final String TAG = "TouchPadGestureDetector";

	private float firstX = 0;
	private float firstY = 0;
	private float secondX = 0;
	private float secondY = 0;

	/**
	 * Delta of the current single-finger event from the previous point, in target-screen units.
	 */
	private float reportX = 0;
	private float reportY = 0;

	private float lastPointX = 0;
	private float lastPointY = 0;

	/**
	 * Set by onTouch before each handleData call; the packageData overloads switch on it, so it
	 * must be current before they run.
	 */
	private int packageFlag = 0;

	private String moveStrFir = null;
	private String moveStrSec = null;

	/**
	 * Time of the last sent move, shared by one- and two-finger moves for the 10 ms gate; starting
	 * at 0 lets the first move through.
	 */
	private long startTime = 0;

	private int Sensitivity = 1;

	/**
	 * Path length of single-finger moves since the last up, used to tell a tap from a drag.
	 */
	private float sumOfDisplacement = 0;
	
	/**
	 * Counts events since the last up. A tap needs it in [1,25). Down then up gives 1 and passes.
	 * An extra finger adds 25, so down then a second finger gives 26 and the final up sends no
	 * click.
	 */
	private int moveNum = 1;

	private int screenWidth = 0;
	private int screenHeight = 0;

	private float widthRatio = 0;
	private float heightRatio = 0;

	private int viewWidth = 1;
	private int viewHeight = 1;

	private InputDataStructure mDataStructure = null;

	private TouchDataExchangeThread mThread = null;

	private LinearLayout mLinearLayout = null;

	public MouseAndTouchPadGestureDetector(LinearLayout mLinearLayout, int screenWidth, int screenHeight) {
		mDataStructure = new InputDataStructure();
		this.mLinearLayout = mLinearLayout;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/**
	 * Differs from secondFingerLift only in the third argument (1 versus 2) and from
	 * firstFingerPressed only in the last (0 versus 1).
	 */
	private String firstFingerLift() {
		return mDataStructure.packageDataStructure(3, 2, 1, 0);
	}
	
	private String firstFingerPressed() {
		return mDataStructure.packageDataStructure(3, 2, 1, 1);
	}

	/**
	 * 根据通信协议,处理手势数据
	 */
	private void handleData(float fx, float fy, float sx, float sy, int flag) {
		switch (flag) {
		case 1:
			lastPointX = fx;
			lastPointY = fy;
			// 用于区分单击
			moveNum ++;
			break;
		case 2:
			moveNum = moveNum + 25;
			this.packageData(fx, fy, sx, sy);
			break;
		case 3:
			reportX = fx - lastPointX;
			reportY = fy - lastPointY;
			lastPointX = fx;
			lastPointY = fy;

			// 屏蔽单击时手指大幅度抖动情况下造成的指针大幅度移动
			moveNum ++;

			// 作出计算以决定是否丟弃不合理数据
			sumOfDisplacement = (float) (sumOfDisplacement + Math.pow(
					Math.pow(Math.abs(reportX), 2) + Math.pow(Math.abs(reportY), 2), 0.5));
			// 发送数据设置为每10ms发送一次
			if ((SystemClock.elapsedRealtime() - startTime) >= 10) {
				
				// Since fx is the view x times widthRatio, this keeps positions strictly inside
				// the mapped screen. lastPoint updates on every event, so movement from events
				// skipped here or by the 10 ms gate is not carried into the next delta.
				if (fx < (viewWidth * this.widthRatio) && fx > 0 && fy > 0 && fy < (this.viewHeight * this.heightRatio)) {
					this.packageData(reportX, reportY);
				}
				// The timer restarts even when the point was out of bounds and nothing was sent.
				startTime = SystemClock.elapsedRealtime();
			}
			break;
		case 4:
			if ((SystemClock.elapsedRealtime() - startTime) >= 10) {
				this.packageData(fx, fy, sx, sy);
				startTime = SystemClock.elapsedRealtime();
			}
			break;
		case 5:
			// Resets the reference to finger 0's position so the next single-finger move measures
			// its delta from there instead of from an older point.
			lastPointX = fx;
			lastPointY = fy;
			this.packageData(fx, fy, sx, sy);
			break;
		case 6:
			reportX = fx - lastPointX;
			reportY = fy - lastPointY;

			// 作出计算以决定是否丟弃不合理数据
			if (this.sumOfDisplacement < 4 && this.moveNum >= 1 && this.moveNum < 25) {
				this.packageData(reportX, reportY);
			} 

			// Clears the gesture state so the next down starts a fresh tap count and distance.
			lastPointX = 0;
			lastPointY = 0;

			sumOfDisplacement = 0;

			moveNum = 0;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 获得动作
		int action = event.getAction();
		// 屏幕的映射
		viewWidth = mLinearLayout.getWidth();
		viewHeight = mLinearLayout.getHeight();

		// Maps view pixels to target pixels; with a 540-wide view and a 1920-wide screen, a touch
		// at x = 270 becomes 960.
		widthRatio = (float) screenWidth / viewWidth;
		heightRatio = (float) screenHeight / viewHeight;

		// 获得事件类型
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "ACTION_DOWN");
			packageFlag = 1;

			firstX = event.getX(0) * widthRatio;
			firstY = event.getY(0) * heightRatio;

			this.handleData(firstX, firstY, 0, 0, 1);
			break;
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "ACTION_UP");

			packageFlag = 6;

			firstX = event.getX(0) * widthRatio;
			firstY = event.getY(0) * heightRatio;

			this.handleData(firstX, firstY, 0, 0, 6);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d(TAG, "ACTION_POINTER_DOWN");
			packageFlag = 2;

			firstX = event.getX(0) * widthRatio;
			firstY = event.getY(0) * heightRatio;
			// Index 1 is the second pointer in the event, not necessarily the finger that just
			// went down or up.
			secondX = event.getX(1) * widthRatio;
			secondY = event.getY(1) * heightRatio;

			this.handleData(firstX, firstY, secondX, secondY, 2);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.d(TAG, "ACTION_PPINTER_UP");

			packageFlag = 5;

			firstX = event.getX(0) * widthRatio;
			firstY = event.getY(0) * heightRatio;
			secondX = event.getX(1) * widthRatio;
			secondY = event.getY(1) * heightRatio;

			this.handleData(firstX, firstY, secondX, secondY, 5);
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "ACTION_MOVE");
			if (event.getPointerCount() == 1) {
				packageFlag = 3;

				firstX = event.getX(0) * widthRatio;
				firstY = event.getY(0) * heightRatio;

				this.handleData(firstX, firstY, 0, 0, 3);
			} else {
				packageFlag = 4;

				firstX = event.getX(0) * widthRatio;
				firstY = event.getY(0) * heightRatio;
				secondX = event.getX(1) * widthRatio;
				secondY = event.getY(1) * heightRatio;

				this.handleData(firstX, firstY, secondX, secondY, 4);
			}
			break;
		default:
			break;
		}
		// Returning true consumes the event; Android only delivers the later MOVE and UP events of
		// a gesture to a listener that took its DOWN.
		return true;
	}

	/**
	 * 单击
	 */
	private String opertionClick() {
		String strOfDown = null;
		String strOfUp = null;
		// Press (last argument 1) and release (last argument 0) of the same code, joined so both
		// travel in one key.
		strOfDown = mDataStructure.packageDataStructure(1, 1, 0x110, 1);
		strOfUp = mDataStructure.packageDataStructure(1, 1, 0x110, 0);
		return strOfDown + "$" + strOfUp;
	}

	/**
	 * 打包相对数据
	 * 
	 * 此方法用于打包由操作产生的相对数据, 单击事件或者是鼠标移动
	 */
	private void packageData(float fx, float fy) {
		switch (packageFlag) {
		case 1:
			// Sends a zero delta; handleData never calls this overload with flag 1, so this branch
			// is only reached from another caller.
			moveStrFir = relativeXCoordinate(0) + "$" + relativeYCoordinate(0) + "$";
			mThread.setKey(moveStrFir);
			break;
		case 3:
			moveStrFir = relativeXCoordinate(fx) + "$" + relativeYCoordinate(fy) + "$";
			mThread.setKey(moveStrFir);
			break;
		case 6:
			// Final tap delta, then the click pair; every record ends in "$", so the pieces
			// concatenate into one sequence.
			moveStrFir = relativeXCoordinate(fx) + "$" + relativeYCoordinate(fy) + "$" + opertionClick() + "$";
			mThread.setKey(moveStrFir);
			break;
		default:
			break;
		}
	}

	/**
	 * 打包第二根手指按下数据
	 */
	private String secondFingerPressed() {
		return mDataStructure.packageDataStructure(3, 2, 2, 1);
	}

	/**
	 * 打包第二根手指抬起数据
	 */
	private String secondFingerLift() {
		return mDataStructure.packageDataStructure(3, 2, 2, 0);
	}

	/**
	 * 打包绝对数据X坐标
	 */
	private String xCoordinatePackage(float x) {
		return mDataStructure.packageDataStructure(3, 1, 1, Math.round(x));
	}

	/**
	 * 打包绝对数据Y坐标
	 */
	private String yCoordinatePackage(float y) {
		return mDataStructure.packageDataStructure(3, 1, 2, Math.round(y));
	}

	/**
	 * 打包两根手指的绝对数据
	 */
	private void packageData(float fx, float fy, float sx, float sy) {
		switch (packageFlag) {
		case 2:
			// Second finger first, then the first; each finger is a state record followed by its
			// rounded x and y.
			moveStrSec = secondFingerPressed() + "$" + xCoordinatePackage(sx) + "$" + yCoordinatePackage(sy) + "$";
			moveStrFir = firstFingerPressed() + "$" + xCoordinatePackage(fx) + "$" + yCoordinatePackage(fy) + "$";
			mThread.setKey(moveStrSec + moveStrFir);
			break;
		case 4:
			moveStrSec = secondFingerPressed() + "$" + xCoordinatePackage(sx) + "$" + yCoordinatePackage(sy) + "$";
			moveStrFir = firstFingerPressed() + "$" + xCoordinatePackage(fx) + "$" + yCoordinatePackage(fy) + "$";
			mThread.setKey(moveStrSec + moveStrFir);
			break;
		case 5:
			moveStrSec = secondFingerLift() + "$" + xCoordinatePackage(sx) + "$" + yCoordinatePackage(sy) + "$";
			moveStrFir = firstFingerLift() + "$" + xCoordinatePackage(fx) + "$" + yCoordinatePackage(fy) + "$";
			mThread.setKey(moveStrSec + moveStrFir);
			break;
		default:
			break;
		}
	}

	/**
	 * 打包鼠标相对X坐标
	 * 
	 * @param fx
	 * @return
	 */
	private String relativeXCoordinate(float fx) {
		// The delta is scaled before rounding: 2.4 with Sensitivity 3 gives 7.2, sent as 7.
		return mDataStructure.packageDataStructure(1, 2, 0, Math.round(fx * this.Sensitivity));
	}

	/**
	 * 打包鼠标相对Y坐标
	 * 
	 * @param fy
	 * @return
	 */
	private String relativeYCoordinate(float fy) {
		return mDataStructure.packageDataStructure(1, 2, 1, Math.round(fy * this.Sensitivity));
	}

	/**
	 * 设定数据交换线程
	 */
	public void setThread(TouchDataExchangeThread mThread) {
		this.mThread = mThread;
	}

	public void setSensitivity(int sensitivity) {
		this.Sensitivity = sensitivity;
	}
}
