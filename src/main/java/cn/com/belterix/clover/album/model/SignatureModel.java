package cn.com.belterix.clover.album.model;

/**
 * The reply of a signature refresh of the main screen.
 */
public class SignatureModel {
}
