/*
 * An UpgradeTaskInfo subtype with no members of its own, told apart only by its type.
 */
package com.bellevex.dafy.splash.upgrade.task;

public class ZipExtractorTaskInfo extends UpgradeTaskInfo {

}
