package net.galrevan.shopgui.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import net.galrevan.shopgui.config.Settings;

/**
 * Writes each record on a line of its own, as "[date] message", with the date in
 * Settings.logFormatDate.
 */
public class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		return "[" + new SimpleDateFormat(Settings.logFormatDate).format(new Date(record.getMillis())) + "] " + formatMessage(record) + System.lineSeparator();
	}
}
