package com.talnodex.ttec.utils;

import com.talnodex.ttec.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of the dish or meal being edited, shared between its screens.
 */
public class Bimp {

	// 已选的图片
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	// 每个步骤一张图片, an empty item for a step without one
	public static List<ImageItem> stepBitmap = new ArrayList<ImageItem>();
}
