/*
 * Stand-in helper shared by the device stand-ins of this folder (not the device's code): reads
 * the device file, one key=value a line, named by the environment variable SPARK_DEVICE, else
 * stubs/device.txt. It is read afresh at each call, so a run can change the device between calls.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *device_path(void) {
	const char *path = getenv("SPARK_DEVICE");
	return (path != NULL && *path != '\0') ? path : "stubs/device.txt";
}

/* Copies the value of key into out; 0 when the file or the key is missing. */
static int device_get(const char *key, char *out, size_t size) {
	FILE *f = fopen(device_path(), "r");
	char line[1024];
	size_t keyLen = strlen(key);
	int found = 0;
	if (f == NULL) {
		return 0;
	}
	while (!found && fgets(line, sizeof line, f) != NULL) {
		if (strncmp(line, key, keyLen) == 0 && line[keyLen] == '=') {
			char *value = line + keyLen + 1;
			value[strcspn(value, "\r\n")] = '\0';
			snprintf(out, size, "%s", value);
			found = 1;
		}
	}
	fclose(f);
	return found;
}

static double device_number(const char *key, double def) {
	char value[1024];
	return device_get(key, value, sizeof value) ? atof(value) : def;
}

/* Reads up to max numbers separated by commas or dots; answers how many it read. */
static int device_list(const char *key, const char *separators, double *values, int max) {
	char value[1024];
	int n = 0;
	char *token;
	if (!device_get(key, value, sizeof value)) {
		return 0;
	}
	for (token = strtok(value, separators); token != NULL && n < max; token = strtok(NULL, separators)) {
		values[n++] = atof(token);
	}
	return n;
}
