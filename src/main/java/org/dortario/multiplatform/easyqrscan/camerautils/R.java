package org.dortario.multiplatform.easyqrscan.camerautils;

public final class R {
  private R() {}
}
