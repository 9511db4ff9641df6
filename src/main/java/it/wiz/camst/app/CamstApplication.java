/*
 * Runs once per process start: sets up Engine's shared state, then lets Alert track activities.
 */
package it.wiz.camst.app;

import android.app.Application;

import it.wiz.camst.app.Engine.Alert;
import it.wiz.camst.utils.Engine;

public class CamstApplication
  extends Application
{
  public void onCreate()
  {
    super.onCreate();
    Engine.StartApplication(this);
    Alert.trackActivities(this);
  }
}
