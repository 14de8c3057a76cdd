/*
 * Abstract callback bundle for a platform host. It joins the login, storage, sign-in and
 * view-event interfaces with lifecycle hooks (create, resume, pause, destroy, back, exit) and with
 * drawing, scaling and state commands. It holds no state or logic of its own, and every method is
 * left to a subclass.
 */
package com.calvora.callback;

public abstract class GestureListener implements

        com.calvora.callback.LoginListener,
        Storage, 
        SignInListener, 
        ViewEvents

{
		/**
		 * Initialize the listener
		 */
		abstract public void onCreate() ;
		
		abstract public void setMode(int mode);
		abstract public void setState (int stateId);
		abstract public void update ();
		abstract public void refresh ();
		abstract public void drawSprite (int spriteId, int frameId, int fx, int fy, int flags, int ARGB);
		abstract public void drawText (int x, int y, int textId, int fontId, int anchor, int transparency);
		abstract public void drawQuad (int left, int top, int right, int bottom, int anchor, int ARGB);
		abstract public void setScale (float widthFactor, int width, int height);
		abstract public void setPosition (int frame, float x, float y);
		abstract public void setVisible (boolean multiTexture);
		abstract public String[] getItemNames();
		abstract public boolean isReady();
		abstract public void onResume() ;
		abstract public void onPause() ;
		abstract public void onDestroy() ;
		abstract public void onBackPressed();
		abstract public void exit();

}
