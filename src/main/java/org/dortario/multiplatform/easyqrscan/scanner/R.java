package org.dortario.multiplatform.easyqrscan.scanner;

public final class R {
  private R() {}
}
