package com.ralsadex.kwktv.upgrade;

/**
 * The upgrade's details, as UpgradeService keeps one. The service hands the new version and its
 * tips to UpgradeActivity in the intent's extras instead, so nothing is read from or stored here.
 */
public class UpdataInfo {
}
