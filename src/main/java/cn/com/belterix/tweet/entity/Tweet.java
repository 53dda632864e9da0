package cn.com.belterix.tweet.entity;

/**
 * A post waiting in the upload queue (UploadManager).
 */
public class Tweet {
}
