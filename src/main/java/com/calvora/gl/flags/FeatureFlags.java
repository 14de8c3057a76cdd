/*
 * Lazily created singleton whose enabled field is never assigned here, so isEnabled returns false.
 */
package com.calvora.gl.flags;

public class FeatureFlags {
  private boolean enabled;
  private static FeatureFlags instance = null;

  private FeatureFlags(){
    
  }

  public static FeatureFlags getInstance() {
    if (instance == null) {instance = new FeatureFlags();}
    return instance;
  } 

  public boolean isEnabled() {
  
    return enabled;
  }
  
}
