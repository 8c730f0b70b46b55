/*
 * Stand-in for the device's native libtaggent_read (not the maker's code): the taggant sensor of
 * the swab chamber, played from the device file (device.h). Its key taggant holds the hardware
 * status the sensor reports: above 2 or 1 a swab, -3 another maker's swab, -1 an empty chamber,
 * -4 not calibrated, -5 no hardware. A sensor without its IR and red calibration is not calibrated.
 */
#include <jni.h>
#include "device.h"

#define NO_HARDWARE -5
#define NOT_CALIBRATED -4

static int hardware_status(void) {
	return (int) device_number("taggant", NO_HARDWARE);
}

static jintArray int_result(JNIEnv *env, jint value) {
	jintArray result = (*env)->NewIntArray(env, 1);
	(*env)->SetIntArrayRegion(env, result, 0, 1, &value);
	return result;
}

/* Answers {hardware status, read status, flags}. */
JNIEXPORT jfloatArray JNICALL Java_com_quaranix_healthcare_sparkservice_util_Taggent_read(JNIEnv *env, jobject self,
		jint irCalibration, jint redCalibration, jdouble omcTemperature, jdouble tempCalibration,
		jint sampleCode, jint numSamples, jint boostFactor) {
	jfloat values[3] = {0, 0, 0};
	jfloatArray result = (*env)->NewFloatArray(env, 3);
	values[0] = (jfloat) hardware_status();
	if (values[0] != NO_HARDWARE && (irCalibration <= 0 || redCalibration <= 0)) {
		values[0] = NOT_CALIBRATED;
	}
	(*env)->SetFloatArrayRegion(env, result, 0, 3, values);
	return result;
}

JNIEXPORT jintArray JNICALL Java_com_quaranix_healthcare_sparkservice_util_Taggent_checkhardware(JNIEnv *env, jobject self,
		jint irCalibration, jint redCalibration) {
	return int_result(env, hardware_status() == NO_HARDWARE ? NO_HARDWARE : 0);
}

JNIEXPORT jintArray JNICALL Java_com_quaranix_healthcare_sparkservice_util_Taggent_setcalibrationtarget(JNIEnv *env, jobject self, jint target) {
	return int_result(env, 0);
}

JNIEXPORT jintArray JNICALL Java_com_quaranix_healthcare_sparkservice_util_Taggent_updateTaggantNon3MSabCount(JNIEnv *env, jobject self) {
	return int_result(env, 0);
}
