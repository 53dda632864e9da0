package cn.com.belterix.clover.view;

/**
 * Publishing pictures to a class album ("album" extra) under the name the album screens open:
 * the screen written as PublishPicture_pre.
 */
public class PublishPicture extends PublishPicture_pre {
}
