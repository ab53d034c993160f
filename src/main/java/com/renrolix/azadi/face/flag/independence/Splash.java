/*
 * Shows a full-screen splash layout, then after 2000 ms opens MainActivity and finishes itself.
 * onCreate posts a static runnable to the main looper, and that runnable holds only a weak
 * reference to the activity. onDestroy removes the pending runnable, so a splash that is destroyed
 * early neither launches the next screen nor stays reachable through the queued message.
 */
package com.renrolix.azadi.face.flag.independence;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public class Splash extends AppCompatActivity{
    private SplashThread mySplashRunnable;
    private Handler mHandler;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.splash);

        mHandler = new Handler(Looper.getMainLooper());
        mySplashRunnable = new SplashThread(this);
        // The runnable runs on the main looper, which is the same thread as the lifecycle
        // callbacks, so it cannot run at the same time as onDestroy.
        mHandler.postDelayed(mySplashRunnable,2000);

        } // end onCreate

        /**
         * The class is static so it holds no hidden reference to the outer activity; the weak
         * reference lets the activity be collected while the message waits.
         */
        static class SplashThread implements Runnable {
            private WeakReference<Splash> weakReference;
            SplashThread(Splash splash){
                weakReference = new WeakReference<>(splash);
            }
            @Override
            public void run() {
                Splash handleReference = weakReference.get();
                // Null means the activity was already collected, so there is no context to start
                // from.
                if (null == handleReference)
                {
                    return;
                }
                // A splash that is already finishing must not open the main screen.
                if (handleReference.isFinishing())
                    return;
                // Start the main activity and close the splash screen.
                handleReference.startActivity(new Intent(handleReference, MainActivity.class));
                handleReference.finish();
            }
        }

        @Override
        protected void onDestroy() {
            // Drops the queued runnable if the activity goes away before the 2000 ms have passed.
            mHandler.removeCallbacks(mySplashRunnable);
            super.onDestroy();
        }

} // end Splash class
