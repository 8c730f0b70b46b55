/*
 * Stand-in for the device's native libpmtcontrol (not the maker's code): the OMC board behind its
 * framed serial link, played from the device file (device.h). omcComm takes a frame as
 * CommandBuilder.buildFrame makes it (0xD5, length, command, payload, CRC-16) and answers in the
 * same framing (0xD5, length, command, status, data, CRC-16); a frame it cannot read gets no
 * reply (0xFF). omcDone answers that the OMC has finished.
 */
#include <jni.h>
#include <math.h>
#include "device.h"

enum {
	STATUS_OK = 0,
	STATUS_BAD_CRC = 1,
	STATUS_UNKNOWN_COMMAND = 2,
	STATUS_IN_BOOTLOADER = 3,
	STATUS_NOT_IN_BOOTLOADER = 4,
	STATUS_BAD_ARGUMENT = 5,
	STATUS_NO_MEASUREMENT = 6
};

enum {
	GET_DAC_OUTPUT_A = 0x07, START_BATCH = 0x0E, GET_BATCH_SAMPLES = 0x0F, GET_CAP_STATE = 0x15,
	GET_DIGI_POT = 0x17, TAKE_PMT_TEMPERATURE = 0x18, FETCH_PMT_TEMPERATURE = 0x19,
	FETCH_OMC_TEMPERATURE = 0x1E, TAKE_OMC_TEMPERATURE = 0x1F, EXIT_BOOTLOADER = 0x34,
	GET_BOOTLOADER_REVISION = 0x35, GET_DARK_COUNT_TABLE_VALUE = 0x41, GET_NORMALIZATION_VALUE = 0x44,
	START_POST = 0x59, FETCH_POST = 0x5A, GET_DARK_COUNT_TABLE_TEMPERATURES = 0x5B,
	GET_RLU_NORMALIZATION_LUT_VALUE = 0x5D, GET_RLU_NORMALIZATION_LUT_RLUS = 0x5F,
	GET_FIRMWARE_REVISION = 0x67
};

#define BATCH_REPLY_LENGTH 94

/* CRC-16 (polynomial 0x1021, preset 0xFFFF, inverted), as CommandBuilder.crc16 computes it. */
static int crc16(const unsigned char *bytes, int len) {
	int crc = 0xFFFF;
	int i, j;
	for (i = 0; i < len; i++) {
		unsigned char b = bytes[i];
		for (j = 0; j < 8; j++) {
			int top = (crc & 0x8000) != 0;
			crc = (crc << 1) & 0xFFFF;
			if (top != ((b & 0x80) != 0)) {
				crc ^= 0x1021;
			}
			b <<= 1;
		}
	}
	return crc ^ 0xFFFF;
}

/* Replaces the value of key in the device file: the OMC keeps what it has become. */
static void device_set(const char *key, const char *value) {
	char text[16384] = "";
	char line[1024];
	size_t keyLen = strlen(key);
	FILE *f = fopen(device_path(), "r");
	if (f == NULL) {
		return;
	}
	while (fgets(line, sizeof line, f) != NULL && strlen(text) + sizeof line < sizeof text) {
		if (strncmp(line, key, keyLen) == 0 && line[keyLen] == '=') {
			snprintf(line, sizeof line, "%s=%s\n", key, value);
		}
		strcat(text, line);
	}
	fclose(f);
	f = fopen(device_path(), "w");
	if (f != NULL) {
		fputs(text, f);
		fclose(f);
	}
}

static int put_be(unsigned char *data, int n, long value, int bytes) {
	int i;
	for (i = 0; i < bytes; i++) {
		data[n + i] = (unsigned char) (value >> (8 * (bytes - 1 - i)));
	}
	return n + bytes;
}

static int put_le(unsigned char *data, int n, long value, int bytes) {
	int i;
	for (i = 0; i < bytes; i++) {
		data[n + i] = (unsigned char) (value >> (8 * i));
	}
	return n + bytes;
}

/* A value with thousandths: the whole part and the thousandths, two bytes each. */
static int put_scaled(unsigned char *data, int n, double value) {
	long whole = (long) value;
	n = put_be(data, n, whole, 2);
	return put_be(data, n, lround((value - whole) * 1000), 2);
}

/* Degrees C in the OMC's sixteenths. */
static long sixteenths(double celsius) {
	return lround(celsius * 16);
}

static int put_revision(unsigned char *data, const char *key) {
	double parts[3] = {0, 0, 0};
	int i;
	device_list(key, ".", parts, 3);
	for (i = 0; i < 3; i++) {
		data[i] = (unsigned char) parts[i];
	}
	return 3;
}

static long batch_dark_count(void) {
	return (long) device_number("batch_dark_count", 0);
}

/* The reading of a batch: the average CPI less the dark count, over the normalisation scalar. */
static long batch_reading(void) {
	double cpi[5] = {0, 0, 0, 0, 0};
	long sum = 0;
	int i;
	device_list("cpi", ",", cpi, 5);
	for (i = 0; i < 5; i++) {
		sum += (long) cpi[i];
	}
	return lround((sum / 5 - batch_dark_count()) / device_number("normalization", 1));
}

/* The reply's data: the reading and the five CPI counts, zeros up to the PMT temperature at 84,
   then the dark count and the normalisation scalar. */
static int batch_samples(unsigned char *data) {
	double cpi[5] = {0, 0, 0, 0, 0};
	int n = 0;
	int i;
	memset(data, 0, BATCH_REPLY_LENGTH);
	device_list("cpi", ",", cpi, 5);
	n = put_le(data, n, batch_reading(), 4);
	for (i = 0; i < 5; i++) {
		n = put_le(data, n, (long) cpi[i], 4);
	}
	n = put_be(data, 84, sixteenths(device_number("pmt_temperature", 0)), 2);
	n = put_le(data, n, batch_dark_count(), 4);
	return put_scaled(data, n, device_number("normalization", 1));
}

/* Answers one command: the status, with the reply's data in data and its length in dataLen. */
static int answer(int command, const unsigned char *payload, int payloadLen, unsigned char *data, int *dataLen) {
	double keys[10], values[10];
	char value[1024];
	int count, i;
	int n = 0;
	long wanted;
	int inBootloader = device_number("bootloader", 0) != 0;
	if (command == EXIT_BOOTLOADER) {
		if (!inBootloader) {
			return STATUS_NOT_IN_BOOTLOADER;
		}
		device_set("bootloader", "0");
		return STATUS_OK;
	}
	if (inBootloader) {
		return STATUS_IN_BOOTLOADER;
	}
	switch (command) {
	case GET_FIRMWARE_REVISION:
		n = put_revision(data, "firmware_revision");
		break;
	case GET_BOOTLOADER_REVISION:
		n = put_revision(data, "bootloader_revision");
		break;
	case GET_CAP_STATE:
		data[n++] = device_number("cap_closed", 0) != 0;
		break;
	case GET_DIGI_POT:
		n = put_be(data, n, (long) device_number("hv_setting", 0), 2);
		break;
	case GET_DAC_OUTPUT_A:
		n = put_be(data, n, (long) device_number("discriminator", 0), 2);
		break;
	case TAKE_PMT_TEMPERATURE:
	case TAKE_OMC_TEMPERATURE:
	case START_BATCH:
	case START_POST:
		break;
	case FETCH_PMT_TEMPERATURE:
	case FETCH_OMC_TEMPERATURE:
		/* a sensor without a value in the device file measures nothing */
		if (!device_get(command == FETCH_PMT_TEMPERATURE ? "pmt_temperature" : "omc_temperature", value, sizeof value)
				|| value[0] == '\0') {
			return STATUS_NO_MEASUREMENT;
		}
		n = put_be(data, n, sixteenths(atof(value)), 2);
		break;
	case GET_RLU_NORMALIZATION_LUT_RLUS:
		count = device_list("lut_rlus", ",", keys, 10);
		for (i = 0; i < 10; i++) {
			n = put_be(data, n, i < count ? (long) keys[i] : 0, 4);
		}
		break;
	case GET_RLU_NORMALIZATION_LUT_VALUE:
		if (payloadLen != 4) {
			return STATUS_BAD_ARGUMENT;
		}
		wanted = ((long) payload[0] << 24) | (payload[1] << 16) | (payload[2] << 8) | payload[3];
		count = device_list("lut_rlus", ",", keys, 10);
		device_list("lut_values", ",", values, 10);
		for (i = 0; i < count && (long) keys[i] != wanted; i++) {
		}
		if (i == count) {
			return STATUS_BAD_ARGUMENT;
		}
		n = put_scaled(data, n, values[i]);
		break;
	case GET_NORMALIZATION_VALUE:
		n = put_scaled(data, n, device_number("normalization", 1));
		break;
	case GET_DARK_COUNT_TABLE_TEMPERATURES:
		count = device_list("dark_count_temperatures", ",", keys, 10);
		for (i = 0; i < 10; i++) {
			n = put_be(data, n, i < count ? sixteenths(keys[i]) : 0, 2);
		}
		break;
	case GET_DARK_COUNT_TABLE_VALUE:
		if (payloadLen != 2) {
			return STATUS_BAD_ARGUMENT;
		}
		wanted = (short) ((payload[0] << 8) | payload[1]);
		count = device_list("dark_count_temperatures", ",", keys, 10);
		device_list("dark_counts", ",", values, 10);
		for (i = 0; i < count && sixteenths(keys[i]) != wanted; i++) {
		}
		if (i == count) {
			return STATUS_BAD_ARGUMENT;
		}
		n = put_be(data, n, (long) values[i], 4);
		n = put_be(data, n, wanted, 2);
		break;
	case GET_BATCH_SAMPLES:
		n = batch_samples(data);
		*dataLen = n;
		return (int) device_number("batch_status", 0);
	case FETCH_POST:
		n = put_le(data, n, batch_dark_count(), 4);
		n = put_le(data, n, batch_reading(), 4);
		*dataLen = n;
		return (int) device_number("post_status", 0);
	default:
		return STATUS_UNKNOWN_COMMAND;
	}
	*dataLen = n;
	return STATUS_OK;
}

JNIEXPORT jbyteArray JNICALL Java_com_quaranix_healthcare_sparkservice_util_CommandBuilder_omcComm(JNIEnv *env, jclass cls, jbyteArray frame) {
	unsigned char request[260];
	unsigned char reply[260];
	unsigned char data[256];
	int dataLen = 0;
	int status;
	int length = (*env)->GetArrayLength(env, frame);
	int crc;
	jbyteArray result;
	if (length < 5 || length > (int) sizeof request) {
		length = 0;
	} else {
		(*env)->GetByteArrayRegion(env, frame, 0, length, (jbyte *) request);
	}
	if (length == 0 || request[0] != 0xD5 || request[1] + 4 != length) {
		/* nothing the OMC can read: it stays silent */
		result = (*env)->NewByteArray(env, 1);
		reply[0] = 0xFF;
		(*env)->SetByteArrayRegion(env, result, 0, 1, (jbyte *) reply);
		return result;
	}
	crc = (request[length - 2] << 8) | request[length - 1];
	if (crc != crc16(request + 1, length - 3)) {
		status = STATUS_BAD_CRC;
	} else {
		status = answer(request[2], request + 3, request[1] - 1, data, &dataLen);
	}
	reply[0] = 0xD5;
	reply[1] = (unsigned char) (dataLen + 2);
	reply[2] = request[2];
	reply[3] = (unsigned char) status;
	memcpy(reply + 4, data, dataLen);
	crc = crc16(reply + 1, dataLen + 3);
	reply[dataLen + 4] = (unsigned char) (crc >> 8);
	reply[dataLen + 5] = (unsigned char) crc;
	result = (*env)->NewByteArray(env, dataLen + 6);
	(*env)->SetByteArrayRegion(env, result, 0, dataLen + 6, (jbyte *) reply);
	return result;
}

JNIEXPORT jint JNICALL Java_com_quaranix_healthcare_sparkservice_util_GpioMonitor_omcDone(JNIEnv *env, jobject self) {
	return 1;
}
