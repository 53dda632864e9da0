package com.iflytek.eclass.views;

/**
 * Base of the photo picker (AlbumView): a screen of the logged-in eclass user, which goes back to
 * the login when the session is gone.
 */
public class AlbumBaseActivity extends InsideActivity {
}
