/*
 * Process-wide wrapper around the measuring device. Each public method builds a payload, sends it
 * with CommandBuilder.sendCommand under a CommandCode, checks the reply and decodes the fields it
 * needs. Replies are int arrays whose element 0 is a status, with 0 treated as success throughout.
 * A nonzero status is rethrown as a DeviceException carrying that status, while wrong reply
 * lengths and local I/O failures use the codes 100, 101 and 102. Measurements with a separate take
 * and fetch command send both, with a pause between them. Building the single instance also copies
 * firmware images out of the app assets.
 */
package com.quaranix.healthcare.sparkservice.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.quaranix.healthcare.sparkcore.ServiceContextManager;
import com.quaranix.healthcare.sparkcore.SparkLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class SparkDevice {
    protected byte[] buffer;

    /**
     * Created lazily by getInstance and then shared by every caller in the process.
     */
    private static SparkDevice instance = null;

    private SparkDevice() {
        this.buffer = new byte[32];
        // Reads the asset list through the context held by ServiceContextManager, so that context
        // has to be available before the first getInstance call.
        AssetManager assets = ServiceContextManager.getInstance().getContext().getAssets();
        String[] fileNames;
        try {
            // Lists only the top level of the assets, so images in subfolders are not copied.
            fileNames = assets.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
            fileNames = null;
        }
        // copy the firmware images from the assets to the files directory
        for (String fileName : fileNames) {
            InputStream in = null;
            OutputStream out = null;
            try {
                // Only names ending in .hex or .omc are copied. Each goes to a file of the same
                // name in the app files directory, and FileOutputStream replaces any earlier copy
                // each time the instance is built.
                if ((fileName.endsWith(".hex")) || (fileName.endsWith(".omc"))) {
                    in = assets.open(fileName);
                    out = new FileOutputStream(new File(ServiceContextManager.getInstance().getContext().getFilesDir(), fileName));
                    copyStream(in, out);
                }
            } catch (Exception e) {
                Log.e("tag", "Failed to copy asset file: " + fileName, e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }
    }

    /**
     * build a int from 4 bytes, least significant first
     */
    private int toInt(int a0, int a1, int a2, int a3) {
        // Example: bytes 0x10, 0x27, 0, 0 give 16 + 39*256 = 10000. Inputs are expected in 0..255.
        // A negative input would subtract from the higher bytes, and an a3 of 128 or more makes
        // the result negative.
        return a0 + (a1 << 8) + (a2 << 16) + (a3 << 24);
    }

    public static SparkDevice getInstance() {
        // The first call builds the instance and so triggers the asset copy; later calls reuse it.
        if (instance == null) {
            instance = new SparkDevice();
        }
        return instance;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Any read or write IOException becomes
     * DeviceException 102. Neither stream is closed here; the caller closes both.
     */
    private void copyStream(InputStream in, OutputStream out) throws DeviceException {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new DeviceException(102);
        }
    }

    public double getRluFromLut(int index) throws DeviceException {
        byte[] command = {0};
        int wholePart;
        int fractionalPart;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // writeInt writes the index as four big-endian bytes, so index 3 becomes the payload
            // 0, 0, 0, 3.
            dos.writeInt(index);
            dos.close();
            command = baos.toByteArray();
            baos.close();

            int[] response = CommandBuilder.sendCommand(
                    CommandCode.GET_RLU_NORMALIZATION_LUT_VALUE.code, command);
            if (response[0] != 0) {
                throw new DeviceException(response[0]);
            }

            // Reply elements 1-2 form the whole part and elements 3-4 the thousandths, each most
            // significant byte first.
            wholePart = response[1] * 256 + response[2];
            fractionalPart = response[3] * 256 + response[4];
        } catch (DeviceException e) {
            throw e;
        } catch (Exception e) {
            throw new DeviceException(102);
        }

        // Example: reply elements 1 to 4 of 0, 1, 1, 244 give a whole part of 1 and a fraction of
        // 500, so the result is 1.5.
        double rlu = wholePart + fractionalPart / 1000.0;

        return rlu;

    }

    public int startBatch(byte mode) throws DeviceException {
        //take a sample
        byte[] command = new byte[1];
        // The single payload byte is the caller's mode, passed on unchanged.
        command[0] = mode;
        int[] response = CommandBuilder.sendCommand(CommandCode.START_BATCH.code, command);
        Log.i("start sample", String.format("%d %d", response.length, response[0]));
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }

        // The returned 5000 is a constant and is not taken from the reply.
        return 5000;
    }

    public int getDarkCount(short temp) throws DeviceException {
        int darkCount;
        byte[] command = {0};
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // writeShort sends the temperature as two big-endian bytes.
            dos.writeShort(temp);
            dos.close();
            command = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            throw new DeviceException(102);
        }
        int[] response = CommandBuilder.sendCommand(CommandCode.GET_DARK_COUNT_TABLE_VALUE.code, command);
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        // Elements 1-4 form the dark count most significant byte first, the opposite order from
        // toInt.
        darkCount = response[1] * 256 * 256 * 256 + response[2] * 256 * 256 + response[3] * 256 + response[4];
        // Elements 5-6 hold the temperature the device reports for the entry. That value and the
        // requested one are scaled by 0.0625 only for the log line; neither affects the returned
        // count.
        double convertedTemp = (response[5] * 256 + response[6]) * 0.0625;
        double refTemp = temp * 0.0625;
        Log.i("getDarkCount", String.format(Locale.US, "%f %f", refTemp, convertedTemp));
        return darkCount;
    }

    public String getFirmwareRevision() throws DeviceException {
        byte[] command = new byte[0];
        int[] response = CommandBuilder.sendCommand(CommandCode.GET_FIRMWARE_REVISION.code, command);
        //check for correct response length
        if (response.length != 4) {
            throw new DeviceException(100);
        }
        //check for device errors
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        //format version
        String version = String.format(Locale.ENGLISH, "%d.%d.%d", response[1], response[2], response[3]);
        return version;
    }

    public int getBatchSample() throws DeviceException {
        //read the value
        int reading = 0;
        // Read the batch samples from the OMC
        byte[] command = new byte[0];
        int[] response = CommandBuilder.sendCommand(
                CommandCode.GET_BATCH_SAMPLES.code, command);
        StringBuilder logLine = new StringBuilder();
        // Reply layout read here: elements 1-4 hold the returned reading, and elements 5-24 hold
        // five CPI values of four bytes each. Elements 87-90 hold the dark count and 91-94 the
        // normalization scalar. Values built with toInt are least significant byte first, while
        // the scalar halves are most significant first.
        reading = toInt(response[1], response[2], response[3], response[4]);
        logLine.append("RLU From OMC " + reading);

        // Read CPI values
        int[] cpiValues = new int[5];
        int cpiSum = 0;
        for (int i = 0; i < 5; ++i) {
            // For i = 0 the indices are 5-8, and for i = 4 they are 21-24.
            cpiValues[i] = toInt(response[(i + 1) * 4 + 1], response[(i + 1) * 4 + 2],
                    response[(i + 1) * 4 + 3], response[(i + 1) * 4 + 4]);
            logLine.append(" cpi# " + (i + 1) + " " + cpiValues[i]);
            cpiSum += cpiValues[i];
        }
        // Integer division drops the remainder, so CPI values summing to 12 average to 2.
        int cpiAve = cpiSum / 5;
        logLine.append("Average CPI From OMC " + cpiAve);

        // read dark count value
        int darkCount = toInt(response[87], response[88], response[89], response[90]);
        logLine.append("Dark Count " + darkCount + " ");
        // read normalization scalar value
        int wholePart = response[91] * 256 + response[92];
        logLine.append("Scalar whole number " + wholePart);
        int thousandths = response[93] * 256 + response[94];
        logLine.append("Scalar thousandths " + thousandths);

        int diff = cpiAve - darkCount;
        logLine.append(" Dark Subtracted " + diff);

        // Example: a whole part of 1 and 250 thousandths give 1.25, so a difference of 500 becomes
        // 400.0 and rounds to 400. This derived value only goes to the log, and the method returns
        // the raw reading. A zero scalar gives Infinity or NaN here rather than an exception.
        double normalizationScalar = wholePart + thousandths * 0.001;
        double normalizedRlu = diff / normalizationScalar;
        logLine.append(" RLU As Double " + normalizedRlu);
        int rounded = (int) Math.round(normalizedRlu);
        logLine.append(" RLU As rounded int " + rounded);
        Log.i("Take Sample", logLine.toString());

        // The whole reply is queued for logging before the status check, so failed replies are
        // logged too.
        SparkLogger.getInstance().queueSparkLog(response);

        // Status 31 is accepted as well as 0. Any other status throws, but only after the parsing
        // and logging above.
        if ((response[0] != 31) && (response[0] != 0)) {
            throw new DeviceException(response[0]);
        }
        return reading;
    }

    public int[] getDarkCountTableTemperatures() throws DeviceException {
        byte[] command = new byte[0];

        int[] temperatures = new int[10];
        int[] response = CommandBuilder.sendCommand(CommandCode.GET_DARK_COUNT_TABLE_TEMPERATURES.code, command);
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        for (int i = 0; i < 10; i++) {
            // Ten two-byte temperatures, most significant byte first, taken from elements 1-20.
            temperatures[i] = response[(i * 2) + 1] * 256 + response[(i * 2) + 2];
        }
        return temperatures;
    }

    public void startPost() throws DeviceException {
        byte[] command = new byte[0];
        int[] response = CommandBuilder.sendCommand(
                CommandCode.START_POST.code, command);
        Log.i("start post", String.format("%d ", response[0]));
        if (response[0] != 0) {
            // This log line also reads response[1] whenever the status is nonzero.
            Log.i("start post", String.format("%d %d", response[0], response[1]));
            throw new DeviceException(response[0]);
        }
    }


    public int fetchPost() throws DeviceException {
        byte[] command = new byte[0];
        int[] response = CommandBuilder.sendCommand(
                CommandCode.FETCH_POST.code, command);
        // The whole reply is queued for logging before the status is checked.
        SparkLogger.getInstance().queuePostLog(response);
        if (response[0] != 0) {
            Log.i("fetch post", String.format("%d %d", response[0], response[1]));
            throw new DeviceException(response[0]);
        }
        // Only reached when the status is 0, so this always returns 0.
        return response[0];
    }


    public int getPmtTemperature() throws DeviceException, InterruptedException {
        byte[] command = new byte[0];
        // The first command only starts the measurement and must reply with the status alone; a
        // wrong length gives 100.
        int[] response = CommandBuilder.sendCommand(CommandCode.TAKE_PMT_TEMPERATURE.code, command);
        //check for correct response length
        if (response.length != 1) {
            throw new DeviceException(100);
        }
        //check for device errors
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        // wait before fetching the result
        Thread.sleep(500);

        //fetch the pmt temperature
        command = new byte[0];
        response = CommandBuilder.sendCommand(CommandCode.FETCH_PMT_TEMPERATURE.code, command);
        //check for correct response length
        if (response.length != 3) {
            // A wrong length on the fetch reply uses 101, which tells it apart from a failed take
            // command.
            throw new DeviceException(101);
        }
        //check for device errors
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        // The temperature is two bytes, most significant first; for example, 1 and 144 give 400.
        return ((response[1] * 256) + response[2]);
    }

    /**
     * Follows the same take, 500 ms pause and fetch sequence as getPmtTemperature, using the OMC
     * command pair and the same error codes.
     */
    public int getOmcTemperature() throws DeviceException, InterruptedException {
        byte command[] = new byte[0];
        int[] response = CommandBuilder.sendCommand(CommandCode.TAKE_OMC_TEMPERATURE.code, command);
        //check for correct response length
        if (response.length != 1) {
            throw new DeviceException(100);
        }
        //check for device errors
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        // wait before fetching the result
        Thread.sleep(500);

        //fetch the omc temperature
        command = new byte[0];
        response = CommandBuilder.sendCommand(CommandCode.FETCH_OMC_TEMPERATURE.code, command);
        //check for correct response length
        if (response.length != 3) {
            throw new DeviceException(101);
        }
        //check for device errors
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        return ((response[1] * 256) + response[2]);
    }

    public int getDigiPot() throws DeviceException {
        byte[] command = new byte[0];
        int potSetting;

        int[] response = CommandBuilder.sendCommand(CommandCode.GET_DIGI_POT.code, command);
        //check for correct response length
        if (response.length != 3) {
            throw new DeviceException(100);
        }
        //check for device errors
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        potSetting = (response[1] * 256) + response[2];
        // The two-byte setting is scaled by 2.3, and the cast truncates toward zero, dropping any
        // fractional part.
        return (int) (potSetting * 2.3);
    }

    public String getBootloaderRevision() throws DeviceException {
        byte[] command = new byte[0];

        int[] response = CommandBuilder.sendCommand(CommandCode.GET_BOOTLOADER_REVISION.code, command);
        //check for correct response length
        if (response.length != 4) {
            throw new DeviceException(100);
        }
        //check for device errors
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        //format version
        String version = String.format(Locale.ENGLISH, "%d.%d.%d", response[1], response[2], response[3]);

        return version;
    }

    public int getDacOutputA() throws DeviceException {
        byte[] command = new byte[0];
        int[] response = new int[0];
        int loopCount = 0;
        boolean found = false;
        // retry up to 3 times until a valid response arrives
        while (!found && (loopCount < 3)) {
            loopCount++;
            response = CommandBuilder.sendCommand(CommandCode.GET_DAC_OUTPUT_A.code, command);
            // Only a three-element reply with status 0 ends the loop early. Otherwise the last of
            // up to three replies is the one checked below.
            if ((response.length == 3) && (response[0] == 0)) {
                Log.d("SparkService", "Response Found");
                found = true;
            }
        }
        // After three unsuccessful tries, a wrong length gives 100, and a nonzero status is thrown
        // as it stands.
        if (response.length != 3) {
            throw new DeviceException(100);
        }

        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        int dacOutput = (response[1] * 256) + response[2];
        return dacOutput;
    }

    public boolean isCapClosed() throws DeviceException {
        byte[] command = new byte[0];
        boolean closed = false;
        int[] response = CommandBuilder.sendCommand(CommandCode.GET_CAP_STATE.code, command);
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        // Any nonzero second element counts as closed.
        if (response[1] != 0) {
            closed = true;
        }
        if (closed) {
            Log.i("CAP State", "Cap Closed");
        } else {
            Log.i("CAP State", "Cap Open");
        }
        return closed;
    }

    public boolean exitBootloader() {
        byte[] command = new byte[0];
        boolean success = true;
        int[] response;
        try {
            // Any exception from sending, or an interrupt during the 1000 ms pause, makes the
            // method return false.
            response = CommandBuilder.sendCommand(CommandCode.EXIT_BOOTLOADER.code, command);
            Log.d("Bootloader", "Exiting the bootloader");
            Thread.sleep(1000);
        } catch (Exception e) {
            Log.e("Bootloader", e.toString());
            return false;
        }
        // A nonzero status is only logged, and true is still returned. On status 0 a further 500
        // ms pause follows before returning.
        if (response[0] != 0) {
            Log.i("Bootloader", "Not In Bootloader");
        } else {
            try {
                Thread.sleep(500);
                Log.i("Bootloader", "Give Time to jump to app code");
            } catch (InterruptedException e) {
                Log.e("Bootloader", "Interrupted Exiting Bootloader");
                success = false;
            }
        }
        return success;
    }

    public int[] getRluNormalizationLutRlus() throws DeviceException {
        byte[] command = new byte[0];
        int[] response = CommandBuilder.sendCommand(CommandCode.GET_RLU_NORMALIZATION_LUT_RLUS.code, command);
        //check for correct response length
        if (response.length != 41) {
            throw new DeviceException(100);
        }
        //check for device errors
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        int[] rlus = new int[10];
        for (int i = 0; i < 10; i++) {
            // Each of the ten values is four bytes, most significant first, taken from elements
            // 1-40, after the status in element 0.
            rlus[i] = response[i * 4 + 1] * 256 * 256 * 256;
            rlus[i] += response[i * 4 + 2] * 256 * 256;
            rlus[i] += response[i * 4 + 3] * 256;
            rlus[i] += response[i * 4 + 4];
        }
        return rlus;
    }

    public double getNormalizationValue() throws DeviceException {
        byte[] command = new byte[0];
        int[] response = CommandBuilder.sendCommand(CommandCode.GET_NORMALIZATION_VALUE.code, command);
        if (response[0] != 0) {
            throw new DeviceException(response[0]);
        }
        // Uses the same whole-plus-thousandths decoding as getRluFromLut, after a nonzero status
        // has already been thrown.
        int wholePart = response[1] * 256 + response[2];
        int fractionalPart = response[3] * 256 + response[4];
        double rlu = wholePart + fractionalPart / 1000.0;
        return rlu;
    }

}
