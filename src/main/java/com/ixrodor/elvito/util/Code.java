/*
 * Makes a four-character picture code: createBitmap draws a new random code with noise lines on a
 * 160x60 bitmap and keeps its text for getCode, which returns null until the first call.
 * getInstance keeps one lazily created object, so each createBitmap replaces the code an earlier
 * bitmap showed.
 */
package com.ixrodor.elvito.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 4位图形验证码: 随机字母数字画在位图上, 加少量干扰线
 */
public class Code {

	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 160;
	private static final int HEIGHT = 60;
	private static final int FONT_SIZE = 40;
	private static final int LINE_COUNT = 4;

	private static Code instance;

	private final Random random = new Random();
	private String code;

	public static Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	/** 生成新的验证码并返回其图片 */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		// Each character gets a 40-pixel slot, e.g. the third starts at x 80 + 8..15, on a
		// baseline of 30 + 13 - 4..3 = 39..46.
		int step = WIDTH / CODE_LENGTH;
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			paint.setTextSkewX(random.nextFloat() * 0.6f - 0.3f);
			canvas.drawText(String.valueOf(code.charAt(i)), i * step + 8 + random.nextInt(8),
					HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(8) - 4, paint);
		}
		paint.setTextSkewX(0);
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/** 当前验证码 */
	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Channels stay below 160, so every colour is darker than the white background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
