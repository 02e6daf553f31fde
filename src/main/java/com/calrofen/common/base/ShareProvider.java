/*
 * Another FileProvider subclass that adds nothing, so it acts just as FileProvider does.
 */
package com.calrofen.common.base;

import androidx.core.content.FileProvider;

public class ShareProvider extends FileProvider {
}
