/*
 * Gson model of a command sent by the server, holding a type string and optional message text.
 * getCommandType turns the type into a CommandType by comparing it with each constant's wire
 * value.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ServerCommand
{
    public enum CommandType
    {
        SEND_MSG("send_msg"),
        UPDATE_EPG("update_epg"),
        REBOOT("reboot"),
        CUT_OFF("cut_off"),
        CUT_ON("cut_on"),
        UNKNOWN("unknown");


        /**
         * The wire value that toString returns and that getCommandType compares against.
         */
        private final String value;

        CommandType(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }

    @SerializedName("msg")
    private String message;

    @SerializedName("type")
    private String type;


    public CommandType getCommandType()
    {
        // The match is exact and case-sensitive, so "reboot" gives REBOOT, while "Reboot" or a
        // null type gives UNKNOWN.
        return CommandType.SEND_MSG.toString().equals(type) ? CommandType.SEND_MSG
                : CommandType.UPDATE_EPG.toString().equals(type) ? CommandType.UPDATE_EPG
                : CommandType.REBOOT.toString().equals(type) ? CommandType.REBOOT
                : CommandType.CUT_OFF.toString().equals(type) ? CommandType.CUT_OFF
                : CommandType.CUT_ON.toString().equals(type) ? CommandType.CUT_ON
                : CommandType.UNKNOWN;
    }

    public String getMessage()
    {
        return message;
    }
}
