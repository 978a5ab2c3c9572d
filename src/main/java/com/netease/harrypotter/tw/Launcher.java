package com.netease.harrypotter.tw;

import org.belnofen.widget.provider.view.support.ImgManage;

import java.io.File;

public class Launcher {
  /** Deletes the folder and everything under it. */
  public static void removeDirectory(String path) {
    ImgManage.deleteFile(new File(path));
  }

  public static void removeFile(String path) {
    new File(path).delete();
  }
}
