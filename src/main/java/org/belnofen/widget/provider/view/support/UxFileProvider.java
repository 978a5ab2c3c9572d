package org.belnofen.widget.provider.view.support;

import androidx.core.content.FileProvider;

/**
 * Serves the widget's cached images to the launcher (authority: package + ImgManage.fileProviderTag).
 */
public class UxFileProvider extends FileProvider {
}
