// Stand-in for the rule engine's NdDefResourceWriter: writes a resource's lines to the file at its location.
package com.quarilix.engines.rules;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class NdDefResourceWriter
{
    public NdDefResourceWriter()
    {
    }

    public void writeLines(NdResource res, String location, String[] lines) throws NdResourceException
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            buffer.append(lines[i]).append('\n');
        }
        writeString(res, location, buffer.toString());
    }

    public void writeString(NdResource res, String location, String content) throws NdResourceException
    {
        File file = NdDefResourceReader.resolve(res, location);
        try {
            File folder = file.getAbsoluteFile().getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e) {
            throw new NdResourceException(e);
        }
    }
}
