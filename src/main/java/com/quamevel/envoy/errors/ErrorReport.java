/*
 * Holds one saved report's file name, used to delete it once acknowledged, and its raw bytes.
 */
package com.quamevel.envoy.errors;

class ErrorReport {
    final String _fileName;
    private final byte[] _body;

    public ErrorReport(String fileName, byte[] body) {
        _fileName = fileName;
        _body = body;
    }

    public String getFileName() {
        return _fileName;
    }

    public byte[] getBody() {
        // Returns the same array that was passed in, not a copy.
        return _body;
    }
}
