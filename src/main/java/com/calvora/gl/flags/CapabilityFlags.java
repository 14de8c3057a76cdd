/*
 * Lazily created singleton whose isSupported check always answers true.
 */
package com.calvora.gl.flags;

public class CapabilityFlags {

  private static CapabilityFlags instance = null;

  private CapabilityFlags(){
    
  }

  public static CapabilityFlags getInstance() {
    if (instance == null) {instance = new CapabilityFlags();}
    return instance;
  } 

  public boolean isSupported() {
    return true;
  }

}
