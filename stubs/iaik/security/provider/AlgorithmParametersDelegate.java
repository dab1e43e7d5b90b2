// Stand-in for part of the IAIK provider class iaik.security.provider.IAIK: algorithm parameters
// handed on to the JDK SunJCE parameters of the given algorithm.
package iaik.security.provider;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

final class AlgorithmParametersDelegate extends java.security.AlgorithmParametersSpi
{
    private final AlgorithmParameters params;

    AlgorithmParametersDelegate(String algorithm) throws GeneralSecurityException
    {
        params = AlgorithmParameters.getInstance(algorithm, "SunJCE");
    }

    protected void engineInit(AlgorithmParameterSpec spec) throws InvalidParameterSpecException
    {
        params.init(spec);
    }

    protected void engineInit(byte[] encoded) throws IOException
    {
        params.init(encoded);
    }

    protected void engineInit(byte[] encoded, String format) throws IOException
    {
        params.init(encoded, format);
    }

    protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> spec_class) throws InvalidParameterSpecException
    {
        return params.getParameterSpec(spec_class);
    }

    protected byte[] engineGetEncoded() throws IOException
    {
        return params.getEncoded();
    }

    protected byte[] engineGetEncoded(String format) throws IOException
    {
        return params.getEncoded(format);
    }

    protected String engineToString()
    {
        return params.toString();
    }
}
