/*
 * Maps each device command name to the one-byte code sent to the device. SparkDevice passes a
 * constant's code field to CommandBuilder.sendCommand. The codes are not contiguous: there are
 * gaps such as between 0x27 and 0x32, and between 0x5f and 0x67. So ordinal() never matches code
 * beyond the first few constants, and code must be used whenever the device value is needed.
 */
package com.quaranix.healthcare.sparkservice.util;

public enum CommandCode
{
	SPARK_INVALID_COMMAND(0x00),	
	SET_DAC_OUTPUT_A(0x01),		
    SET_DAC_OUTPUT_B(0x02),		
    SET_SERIAL_NUMBER(0x03),		
    GET_SERIAL_NUMBER(0x04),		
    START_SAMPLE(0x05),			
    GET_SAMPLE(0x06),				
    GET_DAC_OUTPUT_A(0x07),		
    GET_DAC_OUTPUT_B(0x08),		
    GET_PULSE_PRESCALER(0x09),	
    GET_PULSE_INITIAL_REGISTER(0x0A),	
    SET_PULSE_PRESCALER(0x0B),	
    SET_PULSE_INITIAL_REGISTER(0x0C),		
    GET_OVERFLOW_COUNTER(0x0D),		
    START_BATCH(0x0E),	
    GET_BATCH_SAMPLES(0x0F),	
    GET_BATCH_OVERFLOWS(0x10),	
    SET_SHUTTER_CCW(0x11),	
    SET_SHUTTER_CW(0x12),	
    SET_SHUTTER_ON(0x13),	
    SET_SHUTTER_OFF(0x14),	
    GET_CAP_STATE(0x15),	
    SET_DIGI_POT(0x16),	
    GET_DIGI_POT(0x17),	
    TAKE_PMT_TEMPERATURE(0x18),	
    FETCH_PMT_TEMPERATURE(0x19),	
    COMMIT_DIGI_POT_NV_RAM(0x1A),	
    TURN_HV_SUPPLY_ON(0x1B),	
    TURN_HV_SUPPLY_OFF(0x1C),	
    SET_LED_STATE(0x1D),	
    FETCH_OMC_TEMPERATURE(0x1E),	
    TAKE_OMC_TEMPERATURE(0x1F),
    FETCH_ADC_OFFSET(0x20),		
    TAKE_VCC_ADC(0x21),			
    FETCH_VCC_ADC(0x22),			
    TAKE_GND_ADC(0x23),			
    FETCH_GND_ADC(0x24),			
    CALIBRATION_SAMPLE(0x25),		
    READ_DIP_SWITCHES(0x26),		
    SOFT_RESET(0x27),				
    SET_TEST_MODE(0x32),			
    CLEAR_TEST_MODE(0x33),		
	EXIT_BOOTLOADER(0x34),		
	GET_BOOTLOADER_REVISION(0x35),		
	GET_LAST_RESET_CAUSE(0x36),		
	TAKE_WIPER_ADC(0x37),			
	FETCH_WIPER_ADC(0x38),		
	SET_PMT_SERIAL_NUMBER(0x39),		
	GET_PMT_SERIAL_NUMBER(0x3a),			
	/**
	 * Names from here mix camel case with upper case. valueOf needs them exactly as written.
	 */
	SetDiagnosticLEDOutput(0x3b),		
	TurnDiagnosticLEDOn(0x3c),		
	TurnDiagnosticLEDOff(0x3d),		
	SET_DARK_COUNT_TABLE_VALUE(0x40),		
	GET_DARK_COUNT_TABLE_VALUE(0x41),		
	RESET_DARK_COUNT_TABLE(0x42),		
	SET_NORMALIZATION_VALUE(0x43),		
	GET_NORMALIZATION_VALUE(0x44),		
	GET_READING_META_DATA(0x45),		
	GET_DEBUG_LED_STATE(0x46),				
    SetNumIntervals(0x4A),			
    GetNumIntervals(0x4B),			
    SetDelayTime(0x4C),				
    GetDelayTime(0x4D),				
    SetCPIRange(0x4E),				
    GetCPIRange(0x4F),				
    SetHighTemp(0x50),				
    GetHighTemp(0x51),				
    SetLowTemp(0x52),				
    GetLowTemp(0x53),				
    SetBackgroundThreshold(0x54),	
    GetBackgroundThreshold(0x55),	
	START_BATCH_NO_ERROR_CHECKING(0x57),
	GET_BATCH_SAMPLES_NO_ERROR_CHECKING(0x58),
	START_POST(0x59),						
	FETCH_POST(0x5a),					
	GET_DARK_COUNT_TABLE_TEMPERATURES(0x5b),
	SET_RLU_NORMALIZATION_LUT_VALUE(0x5c),
	GET_RLU_NORMALIZATION_LUT_VALUE(0x5d),
	RESET_RLU_NORMALIZATION_LUT(0x5e),
	GET_RLU_NORMALIZATION_LUT_RLUS(0x5f),
	GET_FIRMWARE_REVISION(0x67),						
	IDLE(0x95),				
	UPDATE_FIRMWARE(0x96),			
	BOOT_SET_ADDRESS(0x97),			
	BOOT_WRITE_PAGE(0x99),			
	BOOT_LOAD_BYTE(0x9b),			
	BOOT_READ_BYTE(0x9c);
	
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
