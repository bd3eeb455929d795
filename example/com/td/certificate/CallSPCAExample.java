// Example start: does the engine's part, calling callSPCA with a procedure name and its argument string.
package com.td.certificate;

public class CallSPCAExample
{
    public static void main(String[] args)
    {
        // A missing second argument is passed as an empty argument string.
        System.out.println(CACertificate.callSPCA(args[0], args.length > 1 ? args[1] : ""));
    }
}
