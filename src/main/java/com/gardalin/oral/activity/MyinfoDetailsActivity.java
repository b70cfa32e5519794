package com.gardalin.oral.activity;

/**
 * 我的消息中带外部链接的消息：与任务预览相同，显示 "url" 指向的网页。
 */
public class MyinfoDetailsActivity extends LefttodayPreActivity {
}
