/*
 * Stand-in for the device's native libomcfirmwareupdate (not the maker's code): bootload checks
 * the Intel HEX image the OMC would be flashed with, each record's checksum and the end record.
 * It answers 0 for a whole image, 1 when the file cannot be read, 2 for a bad record and 3 when
 * the end record is missing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

enum { LOADED = 0, NO_FILE = 1, BAD_RECORD = 2, NO_END = 3 };

static int hex_byte(const char *text) {
	unsigned int value;
	return sscanf(text, "%2x", &value) == 1 ? (int) value : -1;
}

/* One record ":LLAAAATT<data>CC": 1 for the end record, 0 for another, -1 when it is bad. */
static int check_record(const char *line) {
	int length, sum = 0, i, value;
	size_t size = strcspn(line, "\r\n");
	if (line[0] != ':' || size < 11 || (length = hex_byte(line + 1)) < 0 || size != (size_t) (11 + 2 * length)) {
		return -1;
	}
	for (i = 0; i < length + 5; i++) {
		if ((value = hex_byte(line + 1 + 2 * i)) < 0) {
			return -1;
		}
		sum += value;
	}
	if ((sum & 0xFF) != 0) {
		return -1;
	}
	return hex_byte(line + 7) == 1;
}

JNIEXPORT jint JNICALL Java_com_quaranix_healthcare_sparkservice_util_BootLoader_bootload(JNIEnv *env, jclass cls, jstring hexFile) {
	const char *path = (*env)->GetStringUTFChars(env, hexFile, NULL);
	FILE *f = fopen(path, "r");
	char line[1024];
	int status = NO_END;
	int record;
	(*env)->ReleaseStringUTFChars(env, hexFile, path);
	if (f == NULL) {
		return NO_FILE;
	}
	while (status == NO_END && fgets(line, sizeof line, f) != NULL) {
		if (line[0] == '\r' || line[0] == '\n') {
			continue;
		}
		record = check_record(line);
		if (record < 0) {
			status = BAD_RECORD;
		} else if (record == 1) {
			status = LOADED;
		}
	}
	fclose(f);
	return status;
}
