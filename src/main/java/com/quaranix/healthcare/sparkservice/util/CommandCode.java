/*
 * Maps each device command name to the one-byte code sent to the device. SparkDevice passes a
 * constant's code field to CommandBuilder.sendCommand. The codes are not contiguous: there are
 * gaps such as between 0x27 and 0x32, and between 0x5f and 0x67. So ordinal() never matches code
 * beyond the first few constants, and code must be used whenever the device value is needed.
 */
package com.quaranix.healthcare.sparkservice.util;

public enum CommandCode
{
	SPARK_INVALID_COMMAND((int) 0x00),	
	SET_DAC_OUTPUT_A((int) 0x01),		
    SET_DAC_OUTPUT_B((int) 0x02),		
    SET_SERIAL_NUMBER((int) 0x03),		
    GET_SERIAL_NUMBER((int) 0x04),		
    START_SAMPLE((int) 0x05),			
    GET_SAMPLE((int) 0x06),				
    GET_DAC_OUTPUT_A((int) 0x07),		
    GET_DAC_OUTPUT_B((int) 0x08),		
    GET_PULSE_PRESCALER((int) 0x09),	
    GET_PULSE_INITIAL_REGISTER((int) 0x0A),	
    SET_PULSE_PRESCALER((int) 0x0B),	
    SET_PULSE_INITIAL_REGISTER((int) 0x0C),		
    GET_OVERFLOW_COUNTER((int) 0x0D),		
    START_BATCH((int) 0x0E),	
    GET_BATCH_SAMPLES((int) 0x0F),	
    GET_BATCH_OVERFLOWS((int) 0x10),	
    SET_SHUTTER_CCW((int) 0x11),	
    SET_SHUTTER_CW((int) 0x12),	
    SET_SHUTTER_ON((int) 0x13),	
    SET_SHUTTER_OFF((int) 0x14),	
    GET_CAP_STATE((int) 0x15),	
    SET_DIGI_POT((int) 0x16),	
    GET_DIGI_POT((int) 0x17),	
    TAKE_PMT_TEMPERATURE((int) 0x18),	
    FETCH_PMT_TEMPERATURE((int) 0x19),	
    COMMIT_DIGI_POT_NV_RAM((int) 0x1A),	
    TURN_HV_SUPPLY_ON((int) 0x1B),	
    TURN_HV_SUPPLY_OFF((int) 0x1C),	
    SET_LED_STATE((int) 0x1D),	
    FETCH_OMC_TEMPERATURE((int) 0x1E),	
    TAKE_OMC_TEMPERATURE((int) 0x1F),
    FETCH_ADC_OFFSET((int) 0x20),		
    TAKE_VCC_ADC((int) 0x21),			
    FETCH_VCC_ADC((int) 0x22),			
    TAKE_GND_ADC((int) 0x23),			
    FETCH_GND_ADC((int) 0x24),			
    CALIBRATION_SAMPLE((int) 0x25),		
    READ_DIP_SWITCHES((int) 0x26),		
    SOFT_RESET((int) 0x27),				
    SET_TEST_MODE((int) 0x32),			
    CLEAR_TEST_MODE((int) 0x33),		
	EXIT_BOOTLOADER((int) 0x34),		
	GET_BOOTLOADER_REVISION((int) 0x35),		
	GET_LAST_RESET_CAUSE((int) 0x36),		
	TAKE_WIPER_ADC((int) 0x37),			
	FETCH_WIPER_ADC((int) 0x38),		
	SET_PMT_SERIAL_NUMBER((int) 0x39),		
	GET_PMT_SERIAL_NUMBER((int) 0x3a),			
	/**
	 * Names from here mix camel case with upper case. valueOf needs them exactly as written.
	 */
	SetDiagnosticLEDOutput((int) 0x3b),		
	TurnDiagnosticLEDOn((int) 0x3c),		
	TurnDiagnosticLEDOff((int) 0x3d),		
	SET_DARK_COUNT_TABLE_VALUE((int) 0x40),		
	GET_DARK_COUNT_TABLE_VALUE((int) 0x41),		
	RESET_DARK_COUNT_TABLE((int) 0x42),		
	SET_NORMALIZATION_VALUE((int) 0x43),		
	GET_NORMALIZATION_VALUE((int) 0x44),		
	GET_READING_META_DATA((int) 0x45),		
	GET_DEBUG_LED_STATE((int) 0x46),				
    SetNumIntervals((int) 0x4A),			
    GetNumIntervals((int) 0x4B),			
    SetDelayTime((int) 0x4C),				
    GetDelayTime((int) 0x4D),				
    SetCPIRange((int) 0x4E),				
    GetCPIRange((int) 0x4F),				
    SetHighTemp((int) 0x50),				
    GetHighTemp((int) 0x51),				
    SetLowTemp((int) 0x52),				
    GetLowTemp((int) 0x53),				
    SetBackgroundThreshold((int) 0x54),	
    GetBackgroundThreshold((int) 0x55),	
	START_BATCH_NO_ERROR_CHECKING((int) 0x57),
	GET_BATCH_SAMPLES_NO_ERROR_CHECKING((int) 0x58),
	START_POST((int) 0x59),						
	FETCH_POST((int) 0x5a),					
	GET_DARK_COUNT_TABLE_TEMPERATURES((int) 0x5b),
	SET_RLU_NORMALIZATION_LUT_VALUE((int) 0x5c),
	GET_RLU_NORMALIZATION_LUT_VALUE((int) 0x5d),
	RESET_RLU_NORMALIZATION_LUT((int) 0x5e),
	GET_RLU_NORMALIZATION_LUT_RLUS((int) 0x5f),
	GET_FIRMWARE_REVISION((int) 0x67),						
	IDLE((int) 0x95),				
	UPDATE_FIRMWARE((int) 0x96),			
	BOOT_SET_ADDRESS((int) 0x97),			
	BOOT_WRITE_PAGE((int) 0x99),			
	BOOT_LOAD_BYTE((int) 0x9b),			
	BOOT_READ_BYTE((int) 0x9c);
	
	/**
	 * Stored as a signed byte, so the codes from 0x95 upward are negative here; for example, 0x95
	 * is held as -107. Use code & 0xFF when an unsigned value is needed.
	 */
	public final byte code;
	
	private CommandCode(int code)
	{
		// The narrowing cast keeps only the low 8 bits, so an argument above 0xFF would wrap.
		// Every constant above fits in one byte.
		this.code = (byte) code;
	}
}
