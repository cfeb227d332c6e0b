/*
 * Preference keys; ServiceSwitchMaps maps lastSelectedSkillId to case 1 and productInfo to case 2.
 */
package com.belvaren.massistant.service;

enum PrefKey {
    lastSelectedSkillId,
    productInfo
}
