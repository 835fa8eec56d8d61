package com.xd.sdk.payment.global.domain.processor

/**
 * 证书上传结果的任务状态。
 */
sealed interface CertificateUploadResult {
    /** 证书上传成功。 */
    object SUCCESS : CertificateUploadResult

    /** 证书上传失败。 */
    object FAILED : CertificateUploadResult

    /** 证书上传处理中，尚未出结果。 */
    object PROCESSING : CertificateUploadResult
}
