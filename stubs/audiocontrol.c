/*
 * Stand-in for the device's native libaudiocontrol (not the maker's code): the buzzer. Each call
 * prints one line, so a run shows the sequence of tones.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_com_quaranix_healthcare_sparkservice_util_AudioControl_setAudio(JNIEnv *env, jobject self, jint onTime, jint offTime) {
	printf("buzzer: tone on %d %d\n", (int) onTime, (int) offTime);
	fflush(stdout);
	return (*env)->NewStringUTF(env, "Success:0");
}

JNIEXPORT jstring JNICALL Java_com_quaranix_healthcare_sparkservice_util_AudioControl_stopAudio(JNIEnv *env, jobject self) {
	printf("buzzer: tone off\n");
	fflush(stdout);
	return (*env)->NewStringUTF(env, "Success:0");
}
