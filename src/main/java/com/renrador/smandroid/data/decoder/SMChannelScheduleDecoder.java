/*
 * Decodes channel schedule JSON with the shared server Gson setup and no post-processing.
 */
package com.renrador.smandroid.data.decoder;

import com.renrador.smandroid.data.dom.conf.SMChannelSchedule;

public class SMChannelScheduleDecoder extends SMSimpleDecoder<SMChannelSchedule> {

}
