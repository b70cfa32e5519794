package com.gardalin.oral.util;

/**
 * 把图片显示成圆形（头像），用 Universal Image Loader 自带的圆形显示器。
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
