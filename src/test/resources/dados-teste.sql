-- Dados dos testes, recarregados antes de cada classe de teste (BancoTeste).
DELETE FROM autorizacao;
DELETE FROM permissao;
DELETE FROM log_acesso;
DELETE FROM log_acesso_componente;
UPDATE sistema SET cod_responsavel = 1 WHERE cod_sistema = 1;
DELETE FROM usuario WHERE cod_usuario > 1;
UPDATE usuario SET des_senha = SHA2('admin', 256), sta_muda_senha = 0 WHERE cod_usuario = 1;
DELETE FROM safra WHERE cod_empresa = 2;
DELETE FROM filial WHERE cod_empresa = 2 OR cod_filial = 3;
DELETE FROM empresa WHERE cod_empresa = 2;
INSERT INTO empresa VALUES (2, 'Empresa Inativa', 0);
INSERT INTO filial VALUES (1, 3, 'Filial Inativa', 0), (2, 1, 'Matriz Inativa', 1);
INSERT INTO usuario (cod_usuario, nom_login, nom_completo, des_senha, dat_expiracao_senha, sta_bloqueio, cod_fornecedor, cod_centro_custo, cod_empresa, cod_filial) VALUES
	(11, 'ana', 'Ana Maria Silva', SHA2('ana', 256), CURDATE() + INTERVAL 30 DAY, 0, NULL, 100, 1, 1),
	(12, 'bruno', 'Bruno Costa', SHA2('bruno', 256), CURDATE() + INTERVAL 30 DAY, 1, NULL, NULL, 1, 2),
	(13, 'carla', 'Carla Souza', SHA2('carla', 256), CURDATE() - INTERVAL 1 DAY, 0, 77, NULL, 1, 2),
	(14, 'anderson', 'Anderson Lima', SHA2('anderson', 256), NULL, 0, NULL, NULL, 1, 2);
INSERT INTO permissao VALUES (11, 1, 'exemplo', 1, 1), (11, 2, 'pedido', 1, 2);
INSERT INTO autorizacao (cod_autorizacao, cod_usuario) VALUES ('AUT-ANA', 11);
